// Stand-in for the Google sign-in provider (a sign-in service, not rebuilt) that androidx.credentials
// finds through the manifest. It signs in the device's Google account with a local, unsigned ID
// token for the requested server client id.
package androidx.credentials.playservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class CredentialProviderPlayServicesImpl implements CredentialProvider {
    private final Context context;

    public CredentialProviderPlayServicesImpl(Context context) {
        this.context = context;
    }

    /**
     * Always reports the provider as available, whereas the real Play Services provider depends on
     * Google Play services being present on the device.
     */
    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String serverClientId = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                serverClientId = ((GetSignInWithGoogleOption) option).getServerClientId();
            }
        }
        Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
        if (serverClientId == null || accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account to sign in with")));
            return;
        }
        Account account = accounts[0];
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(account.name)
                .setIdToken(idToken(serverClientId, account.name))
                .setDisplayName(account.name.split("@")[0])
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    /**
     * Every create request fails as unsupported here, while the real provider can save passwords
     * and passkeys.
     */
    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /**
     * Builds an unsigned token with alg none, unlike the ID tokens Google issues, which are
     * signed.
     */
    private static String idToken(String audience, String email) {
        try {
            JSONObject payload = new JSONObject()
                    .put("aud", audience)
                    .put("sub", Integer.toHexString(email.hashCode()))
                    .put("email", email)
                    .put("iat", System.currentTimeMillis() / 1000);
            return encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

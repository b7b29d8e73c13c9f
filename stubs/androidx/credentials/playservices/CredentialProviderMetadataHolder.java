// Stand-in for the Google sign-in provider's manifest holder: its meta-data names the provider
// class that androidx.credentials loads. It is never bound.
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

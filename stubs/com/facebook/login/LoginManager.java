// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt), with the members the
// app calls. Login opens the SDK's login screen (FacebookActivity) for a result; when it returns
// OK, the login completes with a local access token for the user it returns (extras "id", "name",
// "email" and "friends", a JSON array of {id, name}); a cancelled screen cancels, one with an
// "error" extra fails. Graph calls answer from that token; the share dialog works the same way.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.sdk.LOGIN";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onCompleted(token);
        } else {
            callback.onFailure();
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(localToken(data)));
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The local token of the user the login screen returned; it becomes the current one.
     */
    private static AccessToken localToken(Intent data) {
        Intent result = data != null ? data : new Intent();
        try {
            String userId = result.hasExtra("id") ? result.getStringExtra("id")
                    : String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L));
            JSONObject profile = new JSONObject().put("id", userId)
                    .put("name", result.hasExtra("name") ? result.getStringExtra("name") : "Facebook User")
                    .put("email", result.hasExtra("email") ? result.getStringExtra("email") : "");
            JSONArray friends = new JSONArray(result.hasExtra("friends") ? result.getStringExtra("friends") : "[]");
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId,
                    System.currentTimeMillis() + TOKEN_LIFETIME_MS, profile, friends);
            AccessToken.setCurrentAccessToken(token);
            return token;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}

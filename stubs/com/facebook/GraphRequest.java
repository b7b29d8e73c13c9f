// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
// Graph calls answer a moment later, on the main thread, from the access token's profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * The parameters and httpMethod are ignored, unlike the Facebook SDK, which sends both with
     * the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        try {
            // Only these two paths are answered, from the token's stored profile and friends. Any
            // other path gives an error, though the Graph API serves many more.
            switch (graphPath) {
                case "/me":
                    return new GraphResponse(withPicture(new JSONObject(accessToken.profile.toString())), null);
                case "/me/friends":
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < accessToken.friends.length(); i++) {
                        data.put(withPicture(new JSONObject(accessToken.friends.getJSONObject(i).toString())));
                    }
                    return new GraphResponse(new JSONObject().put("data", data), null);
                default:
                    return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }

    private static JSONObject withPicture(JSONObject user) throws JSONException {
        String url = "https://graph.facebook.com/" + user.optString("id") + "/picture?type=large";
        return user.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
    }
}

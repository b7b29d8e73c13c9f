// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
// The token is local: made when the login screen returns, it carries the profile that the graph
// calls answer from, and lives as long as the process.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAt;
    final JSONObject profile;
    final JSONArray friends;

    public AccessToken(String token, String userId, long expiresAt, JSONObject profile, JSONArray friends) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
        this.profile = profile;
        this.friends = friends;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}

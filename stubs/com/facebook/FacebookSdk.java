// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static boolean isInitialized() {
        return true;
    }
}

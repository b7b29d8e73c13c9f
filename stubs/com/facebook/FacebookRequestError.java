// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

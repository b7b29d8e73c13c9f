package com.velsavan.social.login;

/**
 * The game's callback for login and social queries: success and a JSON answer.
 */
public interface SocialCallback {
    void onOperationFinished(boolean isSuccess, String retJson);
}

package com.velsavan.social.login;

/**
 * Events of the login instances on EventBus.
 */
public final class LoginEvents {
    private LoginEvents() {}

    /**
     * A login instance logged in or out.
     */
    public static class LoginStatusChanged {
        public final LoginInstance instance;

        public LoginStatusChanged(LoginInstance instance) {
            this.instance = instance;
        }
    }
}

package com.velsavan.core;

/**
 * Events the core posts on EventBus.
 */
public final class ZenEvents {
    private ZenEvents() {}

    /**
     * Posted when the user gives consent; consentedType is "gdpr" or "ccpa".
     */
    public static class UserConsentAccepted {
        public String consentedType;

        public UserConsentAccepted(String consentedType) {
            this.consentedType = consentedType;
        }
    }
}

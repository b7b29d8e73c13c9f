// Part of the AppLovin SDK stand-in (an ad service, not served): see AppLovinSdk.java.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getConsentDialogState() {
        return "UNKNOWN";
    }

    public String getCountryCode() {
        return countryCode;
    }
}

// Part of the AppLovin SDK stand-in (an ad service, not served): see AppLovinSdk.java.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean hasConsent, Context context) {
        AppLovinSdk.log("user consent " + hasConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinSdk.log("do not sell " + doNotSell);
    }
}

// Part of the AppLovin SDK stand-in (an ad service, not served): see AppLovinSdk.java.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
        AppLovinSdk.log("verbose logging " + verbose);
    }
}

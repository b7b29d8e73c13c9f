// Part of the AppLovin SDK stand-in (an ad service, not served): see AppLovinSdk.java.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AppLovinSdk.log("load zone " + zoneId);
        AppLovinSdk.later(() -> listener.adReceived(new AppLovinAd(zoneId)));
    }
}

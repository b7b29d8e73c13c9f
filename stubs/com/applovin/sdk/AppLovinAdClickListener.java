// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}

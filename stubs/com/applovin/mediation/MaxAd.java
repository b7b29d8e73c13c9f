// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java.
package com.applovin.mediation;

public interface MaxAd {
    String getCreativeId();
    String getNetworkName();
    String getNetworkPlacement();
    double getRevenue();
}

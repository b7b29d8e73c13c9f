// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java.
package com.applovin.mediation;

public interface MaxAdViewAdListener {
    void onAdLoaded(MaxAd ad);
    void onAdLoadFailed(String adUnitId, MaxError error);
    void onAdDisplayed(MaxAd ad);
    void onAdDisplayFailed(MaxAd ad, MaxError error);
    void onAdHidden(MaxAd ad);
    void onAdClicked(MaxAd ad);
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}

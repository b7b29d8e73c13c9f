// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java. The
// banner is a plain coloured view; each time it is attached to a window it pays one impression.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private static final double IMPRESSION_REVENUE = 0.002;
    private static int nextCreative;

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(30, 120, 200));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The parameter is only logged and changes nothing here.
     */
    public void setExtraParameter(String key, String value) {
        AppLovinSdk.log("banner " + adUnitId + " " + key + "=" + value);
    }

    public void loadAd() {
        AppLovinSdk.log("load banner " + adUnitId);
        // Loading always succeeds; onAdLoadFailed is never called.
        AppLovinSdk.later(() -> {
            loadedAd = ad("creative-" + (++nextCreative));
            listener.onAdLoaded(loadedAd);
        });
    }

    /**
     * Revenue is paid at a fixed 0.002 each time a loaded view is attached, while MAX reports each
     * impression's own revenue.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null && revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    private MaxAd ad(String creativeId) {
        return new MaxAd() {
            @Override public String getCreativeId() { return creativeId; }
            @Override public String getNetworkName() { return "AppLovin"; }
            @Override public String getNetworkPlacement() { return adUnitId; }
            @Override public double getRevenue() { return IMPRESSION_REVENUE; }
            @Override public String toString() { return "MaxAd{" + adUnitId + ", " + creativeId + "}"; }
        };
    }
}

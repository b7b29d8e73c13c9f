// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.log("load rewarded zone " + zoneId);
        AppLovinSdk.later(() -> {
            loadedAd = new AppLovinAd(zoneId);
            listener.adReceived(loadedAd);
        });
    }

    /**
     * The video plays to its end: displayed, reward verified, then hidden.
     */
    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinSdk.log("show rewarded " + ad);
        loadedAd = null;
        // Only the display and reward listeners are ever called. The playback and click listeners
        // are ignored, unlike AppLovin, which tells the playback listener when the video begins.
        AppLovinSdk.later(() -> {
            displayListener.adDisplayed(ad);
            AppLovinSdk.later(() -> {
                rewardListener.userRewardVerified(ad, Collections.singletonMap("amount", "1"));
                displayListener.adHidden(ad);
            });
        });
    }
}

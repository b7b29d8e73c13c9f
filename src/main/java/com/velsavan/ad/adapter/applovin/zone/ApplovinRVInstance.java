/*
 * Wraps an AppLovin incentivized interstitial bound to one zone id as a rewarded video instance.
 * cacheImpl preloads an ad and stores it in rewardedVideoAd only if the returned zone matches this
 * unit, then reports success. showImpl plays that stored ad and turns reward, display, hide and
 * click callbacks into base class events, again filtering by zone id. isReady needs both the SDK's
 * readiness and a stored ad, and releaseAd drops the stored ad.
 */
package com.velsavan.ad.adapter.applovin.zone;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.applovin.ApplovinErrorUtil;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Map;

public class ApplovinRVInstance extends RVInstance {

    /**
     * Created in the constructor for this unit's zone and reused for every preload and show.
     */
    AppLovinIncentivizedInterstitial alRewardedVideoAd;
    /**
     * Set only by a zone-matching load, and null before that and after releaseAd.
     */
    private AppLovinAd rewardedVideoAd;

    public ApplovinRVInstance(Adunit adUnit, AdInstanceListener listener, AdunitGroup parentGroup) {
        super(adUnit, listener, parentGroup);
        alRewardedVideoAd = AppLovinIncentivizedInterstitial.create(adUnit.id, AppLovinSdk.getInstance(AdManager.getInstance().getActivity()));
    }

    @Override
    public boolean isReady() {
        // All three must hold: the SDK has a displayable ad, a matching ad was stored, and the
        // base class reports ready.
        return alRewardedVideoAd.isAdReadyToDisplay() && rewardedVideoAd != null && super.isReady();
    }

    @Override
    public boolean cacheImpl() {
        alRewardedVideoAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                String loadedZoneId = appLovinAd.getZoneId();
                // An ad from another zone is logged and ignored, so this load reports neither
                // success nor failure.
                if (!loadedZoneId.equals(adunit.id)) {
                    //加载的zid不一致
                    LogTool.w("ZAD:", "applovin ad zoneId: " + loadedZoneId + " loaded ");
                    return;
                }
                rewardedVideoAd = appLovinAd;
                onAdLoadSucceed();
            }

            @Override
            public void failedToReceiveAd(int code) {
                // Turns the numeric SDK error code into text through ApplovinErrorUtil before
                // reporting the failure.
                onAdLoadFailed("[ApppLovin] Interstitial ad failed to load. Error : " + ApplovinErrorUtil.getErrorMessage(code));
            }
        });
        return true;
    }

    @Override
    public boolean showImpl() {

        // Shows the stored ad with a reward listener, no video playback listener, a display
        // listener and a click listener.
        alRewardedVideoAd.show(rewardedVideoAd, AdManager.getInstance().getActivity(), new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                // Only a verified reward for this unit's zone triggers onAdRewarded; others are
                // logged.
                if (appLovinAd.getZoneId().equals(adunit.id)) {
                    onAdRewarded();
                } else {
                    LogTool.w("ZAD:", "userRewardVerified:" + appLovinAd.toString());
                }
            }

            // Over quota, rejected rewards and failed validation are only logged; no failure event
            // reaches the base class.
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                LogTool.e("ZAD:", "[Applovin] RV failed userOverQuota" + appLovinAd.getZoneId());
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                LogTool.e("ZAD:", "[Applovin] RV failed userRewardRejected" + appLovinAd.getZoneId());
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                LogTool.e("ZAD:", "[Applovin] RV failed validationRequestFailed" + appLovinAd.getZoneId());
            }
        }, null, (new AppLovinAdDisplayListener() {

            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                String loadedZoneId = appLovinAd.getZoneId();
                // Uses the same zone check as loading, so display callbacks for other zones raise
                // no event on this instance.
                if (loadedZoneId.equals(adunit.id)) {
                    //加载的zid和本instance一致
                    onAdOpened();
                } else {
                    LogTool.w("ZAD:", "Callback instance: " + loadedZoneId + " is not this instance: " + adunit.id);
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                String loadedZoneId = appLovinAd.getZoneId();
                // Hide callbacks for other zones are logged, so onAdClosed fires only for this
                // unit's ad.
                if (loadedZoneId.equals(adunit.id)) {
                    //加载的zid和本instance一致
                    onAdClosed();
                } else {
                    LogTool.w("ZAD:", "Callback instance: " + loadedZoneId + " is not this instance: " + adunit.id);
                }
            }
        }), new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                String loadedZoneId = appLovinAd.getZoneId();
                // Clicks are counted only when the clicked ad's zone matches this unit.
                if (loadedZoneId.equals(adunit.id)) {
                    //加载的zid和本instance一致
                    onAdClicked();
                } else {
                    LogTool.w("ZAD:", "Callback instance: " + loadedZoneId + " is not this instance: " + adunit.id);
                }
            }
        });
        // Returns immediately; display and reward outcomes arrive later through the listeners
        // above.
        return true;
    }

    @Override
    public void releaseAd() {
        // Only clears the stored ad; alRewardedVideoAd is kept for later preloads.
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
        }
    }
}

/*
 * Loads an interstitial for the adunit's zone id through the AppLovin ad service and shows it in
 * an interstitial dialog on the activity that AdManager holds. The SDK's load, display, hide and
 * click callbacks go to the AdInstance on* methods, which update the state on the ad thread. The
 * loaded ad is held until releaseAd, which AdInstance calls when the ad closes or fails to open.
 */
package com.velsavan.ad.adapter.applovin.zone;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.applovin.ApplovinErrorUtil;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

/**
 * An AppLovin zone interstitial.
 */
public class ApplovinInterInstance extends AdInstance {
    private final AppLovinSdk sdk;
    private AppLovinAd interstitialAd;

    public ApplovinInterInstance(Adunit adUnit, AdInstanceListener listener, AdunitGroup parentGroup) {
        super(adUnit, listener);
        // The SDK instance is taken once per ad instance, from the activity AdManager holds at
        // construction.
        sdk = AppLovinSdk.getInstance(AdManager.getInstance().getActivity());
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean isReady() {
        // Both the held ad and the base loaded flag are needed: releaseAd clears the ad, while
        // resetAdStatus and a close also clear the flag.
        return interstitialAd != null && super.isReady();
    }

    @Override
    public boolean cacheImpl() {
        // Loading is asynchronous. Returning true only means the request was made; the result
        // arrives later in one of the listener methods.
        sdk.getAdService().loadNextAdForZoneId(adunit.id, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                interstitialAd = appLovinAd;
                onAdLoadSucceed();
            }

            @Override
            public void failedToReceiveAd(int code) {
                onAdLoadFailed("[AppLovin] Interstitial ad failed to load. Error : " + ApplovinErrorUtil.getErrorMessage(code));
            }
        });
        return true;
    }

    @Override
    public boolean showImpl() {
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, AdManager.getInstance().getActivity());
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                onAdOpened();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // A hidden ad is reported as closed, which clears the loaded state, so the
                // instance must be cached again before its next show.
                onAdClosed();
            }
        });
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                onAdClicked();
            }
        });
        LogTool.d("ZAD:", "show AppLovin interstitial %s", adunit.id);
        // showImpl returns true once rendering is requested; adDisplayed confirms the open later.
        dialog.showAndRender(interstitialAd);
        return true;
    }

    @Override
    public void releaseAd() {
        interstitialAd = null;
    }
}

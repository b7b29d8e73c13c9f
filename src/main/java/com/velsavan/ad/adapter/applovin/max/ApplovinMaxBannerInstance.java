/*
 * Adapts an AppLovin MAX banner view to the framework's BannerInstance contract. cacheImpl queues
 * work on the UI thread, where setupBannerView lazily builds one MaxAdView sized to the configured
 * banner height and registers this object for ad and revenue events, and then starts a load. Each
 * SDK callback first refreshes mediationInfo from the MaxAd where one is passed, then forwards the
 * load, display, click, close or revenue event to the base class hooks. getBanner and
 * getBannerHeight read adView, which stays null until the first cacheImpl task has run.
 */
package com.velsavan.ad.adapter.applovin.max;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.po.Adunit;

public class ApplovinMaxBannerInstance extends BannerInstance implements
        MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * Created once by setupBannerView and reused for every later load.
     */
    private MaxAdView adView;
    /**
     * Refreshed from the latest MaxAd on load, display, display failure, click and hide, and
     * returned as-is by getMediationInfo.
     */
    private MaxMediationInstanceInfo mediationInfo = new MaxMediationInstanceInfo();

    public ApplovinMaxBannerInstance(Adunit adUnit, AdInstanceListener listener) {
        super(adUnit, listener);
    }

    @Override
    public View getBanner() {
        return adView;
    }

    @Override
    public float getBannerHeight() {
        // Reports the laid-out height in pixels, not the dp value set in setupBannerView; Android
        // returns 0 until the view has been laid out.
        return adView.getHeight();
    }

    @Override
    public AdMediationInstanceInfo getMediationInfo() {
        return mediationInfo;
    }


    /**
     * The null check makes repeated cacheImpl calls reuse the same view and listeners instead of
     * building a new MaxAdView each time.
     */
    void setupBannerView() {
        if (adView == null) {
            Activity activity = AdManager.getInstance().getActivity();
            adView = new MaxAdView(adunit.id, activity);
            adView.setListener(this);
            adView.setRevenueListener(this);

            // Converts the dp height from getAdSizeBannerHeight to pixels for the layout params,
            // for example 50 dp on a 3x density screen becomes 150 px.
            int height = AppLovinSdkUtils.dpToPx(AdManager.getInstance().getContext(), getAdSizeBannerHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

            adView.setLayoutParams(params);

            // Only adaptive height mode asks MAX for an adaptive banner; every other mode keeps
            // the fixed height above.
            if (AdManager.getInstance().getBannerManager().getBannerHeightMode()== BannerHeightMode.BannerAdaptiveMode){
                adView.setExtraParameter("adaptive_banner", "true");
            }
        }
    }

    @Override
    public boolean cacheImpl() {
        // View creation and loadAd run on the UI thread, so true is returned at once and the
        // result arrives later through onAdLoaded or onAdLoadFailed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setupBannerView();
                adView.loadAd();
            }
        });
        return true;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        LogTool.v("ZAD:", "onAdLoaded: " + ad.toString());
        mediationInfo.updateInfoByMaxAd(ad);
        onAdLoadSucceed();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LogTool.v("ZAD:", "onAdLoadFailed: " + adUnitId + " error: " + error);
        // Folds the unit id and SDK error into one message string for the base class failure hook.
        onAdLoadFailed(String.format("ApplovinMaxBanner adLoadFailed: %s: %s", adUnitId, error));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LogTool.v("ZAD:", "onAdHidden: " + ad.toString());
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClosed();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LogTool.v("ZAD:", "onAdDisplayFailed: " + ad.toString() + " error: " + error);
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpenFailed(error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LogTool.v("ZAD:", "onAdDisplayed: " + ad.toString());
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpened();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LogTool.v("ZAD:", "onAdClicked: " + ad.toString());
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClicked();
    }


    /**
     * Expand and collapse are only logged; no framework event is raised for them.
     */
    @Override
    public void onAdExpanded(MaxAd ad) {
        LogTool.v("ZAD:", "onAdExpanded: " + ad.toString());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        LogTool.v("ZAD:", "onAdCollapsed: " + ad.toString());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        LogTool.v("ZAD:", "onAdRevenuePaid: " + ad.getRevenue());
        // Forwards the revenue value the SDK reports for this impression.
        onAdRevenuePaid(ad.getRevenue());
    }

    @Override
    public boolean isMediationInstance() {
        return true;
    }
}

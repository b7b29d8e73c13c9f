/*
 * Registers AppLovin as an ad partner. The constructor binds an AppLovinSdk to the current
 * activity and picks its mediation provider. initialize applies any stored consent, starts SDK
 * initialization and sets verbose logging. The create methods build interstitial, rewarded and
 * banner instances for units whose partner is "applovin". Initialization finishes asynchronously:
 * the SDK callback is re-posted to the ad worker handler, which reports success to the listener
 * and then initializes the "applovinMax" partner runtime if one is registered, so that partner
 * starts only after this SDK is ready.
 */
package com.velsavan.ad.adapter.applovin.partner;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.applovin.max.ApplovinMaxBannerInstance;
import com.velsavan.ad.adapter.applovin.zone.ApplovinInterInstance;
import com.velsavan.ad.adapter.applovin.zone.ApplovinRVInstance;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.ZenApp;

public class PartnerInstanceApplovin extends PartnerInstance {
    private static final String TAG = "ZAD:";

    /**
     * Obtained in the constructor and later used for SDK settings such as verbose logging.
     */
    private AppLovinSdk alSdk;

    public PartnerInstanceApplovin()
    {
        LogTool.i("PartnerInstanceApplovin ctor. activity: "+AdManager.getInstance().getActivity());
        alSdk = AppLovinSdk.getInstance(AdManager.getInstance().getActivity());
        // A configured mediation provider partner of "applovin" makes the SDK run under "max"; any
        // other value sets "mopub".
        if (AdManager.getInstance().getPartnerManager().getMediationProviderPartner().equals("applovin")) {
            alSdk.setMediationProvider("max");
            LogTool.i("PartnerInstanceApplovin set max mediation provider to: "+ "max");
        }
        else{
            alSdk.setMediationProvider("mopub");
            LogTool.i("PartnerInstanceApplovin set max mediation provider to: "+ "mopub");
        }

    }

    @Override
    public String getPartnerName() {
        return "applovin";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * Returns "max" only when partner config exists and marks it as the mediation provider; with
     * no config or the flag unset it returns null.
     */
    @Override
    public String getMediationProvider() {
        if(getAdPartner() != null){
            if(getAdPartner().useAsMediationProvider){
                return "max";
            }
        }
        return null;
    }

    @Override
    public boolean initialize(final Activity activity, final AdPartner partner, final OnInitializeListener listener) {
        LogTool.i(TAG,"max PartnerInstanceApplovin initialize with activity: "+ activity +" on thread: "+Thread.currentThread().getName()+" tid: "+Thread.currentThread().getId());
        // Consent is applied before initializeSdk, so the SDK starts with the user's recorded
        // choice already set.
        if (ZenApp.INSTANCE.getUserConsent().getHasGotUserConsent()) {
            setUserConsentAccepted(ZenApp.INSTANCE.getUserConsent().getConsentType());
        }

        LogTool.d(TAG,"PartnerInstanceApplovin AppLovinSdk.initializeSdk");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                // Moves the completion work from the SDK callback onto the ad worker handler
                // before the listener or the dependent partner sees it.
                AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LogTool.i(TAG,"applovin initialize sdk finished with: consentDialogState: %s countryCode: %s",config.getConsentDialogState(),config.getCountryCode());
                        if(listener != null) {
                            listener.onInitialized(true);
                        }
                        //init applovinMax if exist
                        PartnerInstance partnerInstance = AdManager.getInstance().getPartnerManager().getPartnerRuntime("applovinMax");
                        // The dependent partner is started with a null listener, so its own
                        // completion is not reported back through this method.
                        if (partnerInstance != null){
                            partnerInstance.init(activity,partner,null);
                        }
                    }
                });
            }
        });

        // Verbose SDK logging is on in every non-production build; true is returned before the SDK
        // has finished initializing.
        setVerboseLoggingEnabled(!AdManager.isProduction());
        LogTool.d(TAG,"PartnerInstanceApplovin initialize done.");
        return true;
    }

    @Override
    public void setVerboseLoggingEnabled(boolean enableLogging) {
        alSdk.getSettings().setVerboseLogging(enableLogging);
    }

    @Override
    public void setUserConsentAccepted(String consentType) {
        // "gdpr" records consent as given and "ccpa" sets do-not-sell to false; any other type,
        // including null, changes nothing.
        if (consentType != null && consentType.equals("gdpr")) {
            AppLovinPrivacySettings.setHasUserConsent(true, AdManager.getInstance().getActivity());
        }

        if (consentType != null && consentType.equals("ccpa")) {
            AppLovinPrivacySettings.setDoNotSell(false, AdManager.getInstance().getActivity());
        }
    }

    @Override
    public AdInstance createInterstitial(Adunit adUnit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        // Each factory returns null unless the unit and listener are present and the unit's
        // partner is exactly "applovin".
        if (adUnit != null && listener != null && "applovin".equals(adUnit.partner)) {
            return new ApplovinInterInstance(adUnit, listener,adunitGroup);
        }
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adUnit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (adUnit != null && listener != null && "applovin".equals(adUnit.partner)) {
            return new ApplovinRVInstance(adUnit, listener,adunitGroup);
        }
        return null;
    }

    @Override
    public AdInstance createBanner(Adunit adUnit, AdInstanceListener listener) {
        if (adUnit != null && listener != null && "applovin".equals(adUnit.partner)) {
            // Banners use the MAX view class, while interstitial and rewarded units use the
            // zone-based classes.
            return new ApplovinMaxBannerInstance(adUnit, listener);
        }
        return null;
    }
}

/*
 * Central ad module that creates one controller per ad type ("appOpen", "interstitial",
 * "rewardedVideo", "banner"), keeps them in adManagers, and forwards the public show, enable and
 * listener calls to them. initOnApplicationCreated must run first: on the worker handler it loads
 * config and creates the controllers, then sets initialized. initOnActivityCreated then registers
 * partners, initializes the controllers if any stored type flag is on, and starts a 5 s caching
 * timer. Most calls that change state are posted to adWorkerHandler, so they run in the order they
 * were posted, while query methods read the controllers directly on the caller's thread. Every
 * show goes through showAdOfType, which enforces a 2 s gap between shows, and process start and
 * stop events toggle inForeground, which gates the caching timer and the app-open polling loop.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdCacheScheduler;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdController;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.AppOpenManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.tracking.TKProviderAdsHTTP;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.storage.SharedPreferencesProvider;
import com.velsavan.crosspromote.CrossPromoteManager;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.tracking.model.bo.TKProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AdManager extends SDKModule implements LifecycleObserver {
    /**
     * Set in initOnApplicationCreated; getContext prefers it over the activity.
     */
    public Application application;
    /**
     * Only the first activity passed to initOnActivityCreated is kept; later calls leave it
     * unchanged.
     */
    public Activity activity;

    /**
     * Set true as the last step of the application init task, so tasks posted before that task see
     * false and return early.
     */
    public boolean initialized = false;
    /**
     * Opened on the worker thread in initOnApplicationCreated and null until then; it holds the
     * per-type boolean flags read by hasStoredAdTypeEnabled.
     */
    public SharedPreferences localPrefs;
    /**
     * Written only inside tasks posted by onForeground and onBackground, and read by the timer and
     * the app-open loop.
     */
    public boolean inForeground = false;

    /**
     * True while an app-open polling loop with a non-zero timeout is running; it makes further
     * showAppOpenWithTimeout calls return at once.
     */
    public boolean appOpenShowing = false;
    /**
     * Wall-clock time of the last show accepted by showAdOfType; 0 means no show yet, so the first
     * show is never throttled.
     */
    public long lastShowTime = 0;

    public final ActivityTracker activityTracker = new ActivityTracker();

    /**
     * Default provider, which initStorageProvider replaces when the reflective lookup succeeds.
     */
    public SharedPreferencesProvider storageProvider = new SharedPreferencesProvider();

    public AppOpenManager appOpenManager = null;
    public AdInterstitialManager interstitialManager = null;
    public AdRewardedVideoManager rewardedVideoManager = null;
    public AdBannerManager bannerManager = null;
    public final AdPartnerManager partnerManager = new AdPartnerManager();

    /**
     * Keyed by the ad type strings used across this class; it stays empty until the application
     * init task fills it.
     */
    public final Map<String, AdController> adManagers = new HashMap<>();
    /**
     * Handler of the most recent app-open loop, cleared when that loop ends.
     */
    public Handler appOpenHandler = null;
    public final Handler adWorkerHandler = ZenApp.INSTANCE.getSDKHandler();

    public AdManager() {
        super();
        initStorageProvider();
    }

    /**
     * Returns the module registered for ModuleType.ZENAd, creating it on first use.
     */
    public static AdManager getInstance() {
        return getOrCreateModuleByType(ModuleType.ZENAd, AdManager.class);
    }

    public static boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    /************************************
     *    ad api
     ************************************/

    public AdManager addAdListener(String adType, AdListener adListener) {
        // Posted so that the listener is added after any init task already queued; the method
        // returns immediately and allows chaining even if the controller turns out to be missing.
        adWorkerHandler.post(() -> {
            AdController manager = adManagers.get(adType);
            if (manager == null) {
                LogTool.e("ZAD:AdManager ->", "Add ad listener failed, " + adType + "Manager is null, should call init first.");
                return;
            }
            manager.addAdListener(adListener);
        });
        return this;
    }

    public AdManager addAppOpenListener(AdListener adListener) {
        return addAdListener("appOpen", adListener);
    }

    public AdManager addBannerListener(AdBannerListener adListener) {
        return addAdListener("banner", adListener);
    }

    public AdManager addInterstitialListener(AdListener adListener) {
        return addAdListener("interstitial", adListener);
    }

    public AdManager addRewardedVideoListener(AdListener adListener) {
        return addAdListener("rewardedVideo", adListener);
    }

    /**
     * Posts the change, so a slot enabled here is not reported by isSlotEnabled until the worker
     * has run the task.
     */
    public void setSlotEnabled(String adType, String slot, boolean enabled) {
        adWorkerHandler.post(() -> {
            AdController manager = adManagers.get(adType);
            if (manager == null) {
                LogTool.e("ZAD:AdManager ->", "Set ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
                return;
            }
            manager.setPlacementEnabled(slot, enabled);
        });
    }

    /**
     * Reads the map on the caller's thread and answers false when the type has no controller yet.
     */
    public boolean isSlotEnabled(String adType, String slot) {
        AdController manager = adManagers.get(adType);
        if (manager == null) {
            LogTool.e("ZAD:AdManager ->", "Check ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
            return false;
        }
        return manager.isPlacementEnabled(slot);
    }

    /**
     * Disabling only flips the one controller, but enabling also reruns initManagers, which
     * initializes the partners and all four controllers with the stored activity.
     */
    public void setAdTypeEnabled(String adType, boolean enabled) {
        adWorkerHandler.post(() -> {
            if (!initialized) {
                LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, should call init first.");
                return;
            }
            if (adManagers.get(adType) == null) {
                LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, can not find adType manager for " + adType);
                return;
            }

            if (adManagers.get(adType) != null) {
                adManagers.get(adType).setEnabled(enabled);
            }


            if (enabled) {
                initManagers(activity, AdConfigManager.getInstance());
                LogTool.d("ZAD:AdManager ->", "setAdTypeEnabled: %s %s, initManager", adType, Boolean.toString(enabled));
            }
        });
    }

    /**
     * False both when the type is disabled and when its controller does not exist yet.
     */
    public boolean isAdTypeEnabled(String adType) {
        return adManagers.get(adType) != null && adManagers.get(adType).isEnabled();
    }

    /************************************
     *    app open api
     ************************************/

    public void setAppOpenEnabled(String slot, boolean enabled) {
        setSlotEnabled("appOpen", slot, enabled);
    }

    public boolean isAppOpenEnabled(String slot) {
        return isSlotEnabled("appOpen", slot);
    }


    public boolean hasAppOpen(String slot) {
        return hasAd("appOpen", slot);
    }

    public void showAppOpen(String slot, String placement) {
        showAppOpenWithTimeout(slot, placement, 0);
    }

    /**
     * Timeout 0 makes one check and shows only if an ad is already loaded. Any other value polls
     * every 200 ms until an ad is ready, the timeout passes, the app leaves the foreground or
     * another ad was shown within 2 s, while appOpenShowing, set by its first pass, blocks a
     * second loop. A negative timeout ends the loop on its first pass without showing.
     */
    public void showAppOpenWithTimeout(String slot, String placement, float timeoutInSeconds) {
        // Checked on the caller's thread before any task is posted, so only a loop with a non-zero
        // timeout, which sets the flag, blocks the next call.
        if (appOpenShowing) {
            LogTool.e("ZAD:AdManager ->", "Last app open ad is still trying to show... this showAppOpenWithTimeout invoke will be ignored.");
            return;
        }
        // Each loop posts to its own handler, so a second loop that ends and clears the field
        // leaves this one running.
        final Handler handler = new Handler(ZenApp.INSTANCE.getSDKLooper());
        appOpenHandler = handler;
        // start of the try-showing loop, the timeout is measured from here
        final long lastTryToShowTime = Calendar.getInstance().getTimeInMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    LogTool.e("ZAD:AdManager ->", "showAppOpenWithTimeout failed, AdManager is not yet initialized.");
                    return;
                }
                // Checked on every pass, so a show of any type within the last 2 s ends a waiting
                // loop as well as a first attempt.
                if (isRequestTooFrequent()) {
                    LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval. Try again later.");
                    new AdTracker("appOpen_show")
                            .addProperty("result", false)
                            .addProperty("slot", slot)
                            .addProperty("reason", "Request show too frequently.")
                            .send();
                    // Another ad shown while this loop waits ends it, and the next call may start
                    // a new one.
                    appOpenHandler = null;
                    appOpenShowing = false;
                    return;
                }

                // wait at most 10 seconds
                float timeout = timeoutInSeconds;
                // Example: 25 s becomes 10 s, so the loop polls for at most 10000 ms, about 50
                // passes at 200 ms each; 3 s gives about 15 passes.
                if (timeout > 10) {
                    timeout = 10;
                }

                // The single-check path never sets appOpenShowing, so immediate calls are not
                // serialized.
                if (timeout == 0) {
                    if (appOpenManager != null && AdManager.getInstance().hasAppOpen(slot)) {
                        showAdOfType("appOpen", slot, placement);
                    }
                } else {
                    LogTool.v("ZAD:AdManager ->", "App open ad try showing loop: " + (Calendar.getInstance().getTimeInMillis() - lastShowTime) + ", lastTryToShowTime : " + lastShowTime);
                    appOpenShowing = true;
                    // Leaving the foreground ends the loop at the next pass without showing, even
                    // if time remains.
                    if (((Calendar.getInstance().getTimeInMillis() - lastTryToShowTime) < (timeout * 1000)) && inForeground) {
                        if (appOpenManager != null && AdManager.getInstance().hasAppOpen(slot)) {
                            // showAdOfType posts to the worker handler, so the show and its own 2
                            // s throttle check happen after this pass returns.
                            showAdOfType("appOpen", slot, placement);
                            appOpenHandler = null;
                            appOpenShowing = false;
                        } else {
                            // ad not ready yet, check again shortly
                            handler.postDelayed(this, 200);
                        }
                    } else { //try loop timeout
                        appOpenHandler = null;
                        appOpenShowing = false;
                    }
                }
            }
        });


    }

    public float getAppOpenEcpm(String slot) {
        return getEcpm("appOpen", slot);
    }


    /************************************
     *    interstitial api
     ************************************/

    public void setInterstitialEnabled(String slot, boolean enabled) {
        setSlotEnabled("interstitial", slot, enabled);
    }

    public boolean isInterstitialEnabled(String slot) {
        return isSlotEnabled("interstitial", slot);
    }


    public void showInterstitial(String slot, String placement) {
        showAdOfType("interstitial", slot, placement);
    }


    public boolean hasInterstitial(String slot) {
        return hasAd("interstitial", slot);
    }

    public float getInterstitialEcpm(String slot) {
        return getEcpm("interstitial", slot);
    }

    public boolean hasRewardedVideo(String slot) {
        return hasAd("rewardedVideo", slot);
    }

    public void setRewardedVideoEnabled(String slot, boolean enabled) {
        setSlotEnabled("rewardedVideo", slot, enabled);
    }

    public boolean isRewardedVideoEnabled(String slot) {
        return isSlotEnabled("rewardedVideo", slot);
    }


    public void showRewardedVideo(String slot, String placement) {
        showAdOfType("rewardedVideo", slot, placement);
    }

    public float getRewardedVideoEcpm(String slot) {
        return getEcpm("rewardedVideo", slot);
    }


    /**
     * Both hasAd and getEcpm fall back to false or 0.0f when the type has no controller, which
     * also covers calls made before init.
     */
    public boolean hasAd(String adType, String slot) {
        AdController manager = adManagers.get(adType);
        if (manager == null) {
            LogTool.e("ZAD:AdManager ->", "Check has ad failed, " + adType + "Manager is null, should call init first.");
            return false;
        }
        return manager.hasAd(slot);
    }


    public float getEcpm(String adType, String slot) {
        AdController manager = adManagers.get(adType);
        if (manager == null) {
            LogTool.e("ZAD:AdManager ->", "getEcpm, failed to get adManager for type: " + adType);
            return 0.0f;
        }
        return manager.getEcpm(slot);
    }

    /************************************
     *    banner api
     ************************************/

    public void showBanner() {
        showBanner(0, null);
    }

    public void showBanner(int verticalOffset) {
        showBanner(verticalOffset, null);
    }

    public void showBanner(int verticalOffset, Activity targetActivity) {
        // A null bannerManager means the application init task has not run yet.
        adWorkerHandler.post(() -> {
            if (bannerManager == null) {
                LogTool.e("ZAD:AdManager ->", "showBanner failed, mBannerManager is null, should call init first");
                return;
            }
            // setAdTypeEnabled posts its own task, which runs after this one finishes, so the
            // banner is shown in a task posted after it, once the managers are initialized.
            setAdTypeEnabled("banner", true);
            adWorkerHandler.post(() -> bannerManager.showBanner(verticalOffset, targetActivity));
            LogTool.d("ZAD:AdManager ->", "showBanner: %d", verticalOffset);
        });
    }

    public void hideBanner() {
        adWorkerHandler.post(() -> {
            // Unlike showBanner, this also requires initialized, because the controllers are
            // created before that flag is set.
            if (!initialized || bannerManager == null) {
                LogTool.e("ZAD:AdManager ->", "hideBanner failed, should call init first");
                return;
            }

            bannerManager.hideBanner();
            LogTool.d("ZAD:AdManager ->", "hideBanner");
        });
    }

    /**
     * These three height getters return 0 before init instead of failing, so callers laying out
     * views get a zero offset.
     */
    public float getBannerHeight() {
        if (bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "getBannerHeight failed, mBannerManager is null, should call init first.");
            return 0;
        }

        return bannerManager.getBannerHeight();
    }

    public float getPredefinedBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "getPredefinedBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }

        return bannerManager.getPredefinedBannerHeightInPixels();
    }

    public float getBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "getBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }

        return bannerManager.getBannerHeightInPixels();
    }

    /**
     * Both banner state checks answer false before the banner controller exists.
     */
    public boolean isBannerShowing() {
        return bannerManager != null && bannerManager.isShowing();
    }

    public boolean isBannerShown() {
        return bannerManager != null && bannerManager.isShown();
    }


    /**
     * Only logs and forwards the value; the runtime properties hold it, not this module.
     */
    public void setAdjustId(String adjustId) {
        LogTool.i("ZAD:AdManager ->", "setAdjustId: " + adjustId);
        ZenRuntimeProperties.setAdjustId(adjustId);
    }

    public String getAdjustId() {
        return ZenRuntimeProperties.getAdjustId();
    }

    public String getUserId() {
        return ZenRuntimeProperties.getUserId();
    }

    public void setUserId(String userId) {
        LogTool.i("ZAD:AdManager ->", "setUserId: " + userId);
        ZenRuntimeProperties.setUserId(userId);
    }


    /************************************
     *    ad base api
     ************************************/

    public AdManager removeRewardedVideoListener(AdListener adListener) {
        return removeAdListener("rewardedVideo", adListener);
    }

    public AdManager removeAppOpenListener(AdListener adListener) {
        return removeAdListener("appOpen", adListener);
    }

    public AdManager removeInterstitialListener(AdListener adListener) {
        return removeAdListener("interstitial", adListener);
    }

    public AdManager removeBannerListener(AdBannerListener adListener) {
        return removeAdListener("banner", adListener);
    }

    /**
     * Mirrors addAdListener: posted, logged and ignored when the controller is missing, and
     * returns this for chaining.
     */
    public AdManager removeAdListener(String adType, AdListener adListener) {
        adWorkerHandler.post(() -> {
            AdController manager = adManagers.get(adType);
            if (manager == null) {
                LogTool.e("ZAD:AdManager ->", "Remove ad listener failed, " + adType + "Manager is null, should call init first.");
                return;
            }
            manager.removeAdListener(adListener);
        });
        return this;
    }

    /**
     * True if any controller reports an ad on screen; an empty map before init gives false.
     */
    public boolean isShowing() {
        for (AdController manager : adManagers.values()) {
            if (manager.isShowing()) {
                return true;
            }
        }
        return false;
    }


    /************************************
     *       ad manager init
     ************************************/
    public void showCrossPromoteAd() {
        // Posted so that the cross-promote call runs on the worker, after CrossPromoteManager.init
        // from initOnActivityCreated.
        adWorkerHandler.post(() -> {
            CrossPromoteManager.getInstance().showCrossPromoteAd();
        });
    }

    @Override
    public String getModuleVersion() {

        return ZenApp.getSdkVersion();
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENAd;
    }

    @Override
    public void initOnApplicationCreated(Application application) {
        super.initOnApplicationCreated(application);
        this.application = application;
        application.registerActivityLifecycleCallbacks(activityTracker);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);//过程生命周期，桥接手机的生命周期

        //所有数据获取和使用都放在工作线程执行
        adWorkerHandler.post(() -> {

            LogTool.i("ZAD:AdManager ->", "Init ZenAd... Version : " + ZenApp.getSdkVersion() + ", osVersion: " + Build.VERSION.SDK_INT + ", device: " + Build.DEVICE + ", isProduction : " + ZenApp.INSTANCE.isProduction()
                    + ", advertisingId : " + TKManager.getInstance().getAdvertisingId() + ", isLimitedAdTrackingEnabled: " + TKManager.getInstance().getIsLimitAdTrackingEnabled() + ", in channel: " + getChannel());

            // Assigned inside the task, so hasStoredAdTypeEnabled, which runs in a later task on
            // the same handler, sees the opened preferences.
            localPrefs = application.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
            //Use custom instance creator
            AdInstanceCreator.setInstanceCreator(partnerManager);

            LogTool.d("ZAD:AdManager ->", "Ad Config manager init...");
            // The config must be loaded before the controllers are created and before
            // getTrackingProviders is read.
            AdConfigManager.getInstance().init();

            LogTool.d("ZAD:AdManager ->", "create ad type managers...");

            //create ad module
            appOpenManager = new AppOpenManager(application);
            interstitialManager = new AdInterstitialManager(application);
            rewardedVideoManager = new AdRewardedVideoManager(application);
            bannerManager = new AdBannerManager(localPrefs);

            // The keys must match the strings used by the add, remove, enable and show methods
            // above, or those lookups return null and log.
            adManagers.put("appOpen", appOpenManager);
            adManagers.put("interstitial", interstitialManager);
            adManagers.put("rewardedVideo", rewardedVideoManager);
            adManagers.put("banner", bannerManager);

            LogTool.d("ZAD:AdManager ->", "Ad managers all registered.");

            //register tracking providers
            registerTrackingProviders(AdConfigManager.getInstance().getTrackingProviders());
            // Registered whatever the config lists, in addition to the providers added by
            // registerTrackingProviders.
            TKManager.getInstance().registerProvider(new TKProviderAdsHTTP());

            initialized = true;

            LogTool.i("ZAD:AdManager ->", "AdManager init done.");
        });
    }

    @Override
    public void initOnActivityCreated(Activity activity) {
        // Synchronized so that two activities created concurrently cannot both pass the null
        // check; only the first one continues past this block.
        synchronized (this) {
            if (this.activity != null) {
                LogTool.d("ZAD:AdManager ->", "initOnActivityCreated, skip for it has already been called before.");
                return;
            }
            this.activity = activity;
        }
        CrossPromoteManager.getInstance().init(activity);

        adWorkerHandler.post(() -> {
            LogTool.d("ZAD:AdManager ->", "initOnMainActivityCreated: %s", activity);

            long startTime = System.currentTimeMillis();

            LogTool.d("ZAD:AdManager ->", "Register all ad partners...");
            // Partners are registered before initManagers, which passes the activity and config to
            // the partner manager.
            partnerManager.registerAllPartnerInstances();

            // Controllers are initialized here only if a type was stored as enabled; otherwise
            // they wait for setAdTypeEnabled with true.
            if (hasStoredAdTypeEnabled()) {
                initManagers(activity, AdConfigManager.getInstance());
            }

            // The guard above returns before this point on repeat calls, so only one timer loop is
            // started from here.
            startAdTimer();

            LogTool.i("ZAD:AdManager ->", "AdManager init succeed in channel: %s isProduction: %s time used: %d ms", getChannel(), String.valueOf(isProduction()), (System.currentTimeMillis() - startTime));
        });
    }

    @Override
    public List<Class<? extends SDKModule>> getDependencies() {
        List<Class<? extends SDKModule>> dependencies = new ArrayList<>();
        dependencies.add(TKManager.class);
        return dependencies;
    }

    /**
     * Tries the alternative provider class by reflection and keeps the default
     * SharedPreferencesProvider set by the field initializer if the class is absent or cannot be
     * instantiated.
     */
    public final void initStorageProvider() {
        try {
            storageProvider = (SharedPreferencesProvider) Class.forName("com.velsavan.core.storage.SharedPreferencesProviderMMKV").newInstance();
            LogTool.i("ZAD:AdManager ->", "setupStorageProvider ");
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LogTool.d("ZAD:AdManager ->", "setupStorageProvider, create class instance failed: %s, use standard storage.", "com.velsavan.core.storage.SharedPreferencesProviderMMKV");
        }
    }

    /**
     * Goes through whichever provider initStorageProvider kept, using the application from ZenApp.
     */
    public SharedPreferences getSharedPreferences(String key) {
        return storageProvider.getPreferences(key, ZenApp.INSTANCE.getApplication());
    }

    public ExecutorService getExecutorService() {
        return ZenApp.INSTANCE.getExecutorService();
    }


    /**
     * Example: lastShowTime 10000 ms and now 11500 ms gives 1500 < 2000, so the request is too
     * frequent; at 12000 ms it is allowed.
     */
    public final boolean isRequestTooFrequent() {
        // A last show time in the future means the clock moved back; resetting to 0 lets the next
        // show through instead of blocking it until the clock catches up.
        if (lastShowTime > Calendar.getInstance().getTimeInMillis()) {
            //user has handled the system time, reset last show time here.
            lastShowTime = 0;
        }
        return Calendar.getInstance().getTimeInMillis() - lastShowTime < 2 * 1000;
    }


    public String getChannel() {
        return ZenApp.INSTANCE.getChannel();
    }

    public void shareLog(Activity activity) {
        LogTool.shareLog(activity);
    }

    public String getAdConfigServerUrl() {
        return ZenApp.INSTANCE.getServerInfo().getAdConfigServerUrl();
    }

    /**
     * Single entry point for all shows, so the 2 s gap applies across ad types: an interstitial
     * shown now blocks a rewarded video for 2 s.
     */
    public final void showAdOfType(String adType, String slot, String placement) {
        adWorkerHandler.post(() -> {
            if (!initialized) {
                LogTool.e("ZAD:AdManager ->", "show_" + adType + " failed, should call init first.");
                return;
            }
            if (adManagers.get(adType) == null) {
                LogTool.e("ZAD:AdManager ->", "show_" + adType + " failed, " + adType + "Manager is null, should call init first.");
                return;
            }
            if (isRequestTooFrequent()) {
                LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval. Try again later.");
                // A rejected show is reported through the controller's listeners with a reason
                // instead of being dropped silently.
                adManagers.get(adType).notifyAdShowFailed(slot, null, "request ad show too frequently", placement);
                return;
            }

            // Recorded before the controller's show, so the 2 s window starts even if that show
            // then fails.
            lastShowTime = Calendar.getInstance().getTimeInMillis();

            adManagers.get(adType).show(slot, placement);
        });
    }

    /**
     * Precondition: the application init task has created all four controllers; it reuses the
     * activity and config for each of them.
     */
    public final void initManagers(Activity activity, AdConfigManager adConfigManager) {
        partnerManager.init(activity, adConfigManager);
        appOpenManager.init(adConfigManager);
        interstitialManager.init(adConfigManager);
        rewardedVideoManager.init(adConfigManager);
        bannerManager.init(adConfigManager);
    }

    /**
     * False when localPrefs is still null, for instance if no application init task has run before
     * this one.
     */
    public final boolean hasStoredAdTypeEnabled() {
        return localPrefs != null && (localPrefs.getBoolean("appOpen", false)
                || localPrefs.getBoolean("interstitial", false)
                || localPrefs.getBoolean("rewardedVideo", false)
                || localPrefs.getBoolean("banner", false));
    }

    /**
     * Called on each return to the foreground; only the app-open controller is cached here, the
     * other types are handled by the timer.
     */
    public void startAdOperation() {
        adWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (appOpenManager != null && appOpenManager.isEnabled()) {
                    appOpenManager.cache();
                }
            }
        });
    }


    /**
     * Uses its own handler on the SDK looper; each call starts another independent 5 s loop that
     * never stops.
     */
    public void startAdTimer() {
        Handler timerHandler = new Handler(ZenApp.INSTANCE.getSDKLooper());

        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                // In the background the loop keeps rescheduling every 5 s without caching, so it
                // resumes on its own after onForeground.
                if (!inForeground) {
                    LogTool.e("ZAD:AdManager ->", "Timer is stopped.");
                    timerHandler.postDelayed(this, 5000L);
                    return;
                }

                LogTool.d("ZAD:AdManager ->", "Ad timer.");

                if (interstitialManager != null) {
                    interstitialManager.checkCacheWithTimer();
                }

                if (rewardedVideoManager != null) {
                    rewardedVideoManager.checkCacheWithTimer();
                }

                if (bannerManager != null) {
                    bannerManager.cache();
                }

                // Runs after the per-type cache checks on every tick.
                AdCacheScheduler.getInstance().run();

                timerHandler.postDelayed(this, 5000L);
            }
        });
    }

    @Override
    public void showDebugView(Activity activity) {
        // Hops to the worker first, so the debug screen opens after queued init tasks, then to the
        // UI thread to start the activity.
        adWorkerHandler.post(() -> {
            activity.runOnUiThread(() -> {
                Intent intent = new Intent(activity, ZenAdDebugActivity.class);
                activity.startActivity(intent);
            });
        });
    }


    /**
     * Checks initialized directly on the caller's thread instead of posting, so a call made just
     * before the init task finishes is rejected.
     */
    public void showBlockPartner(Activity activity) {
        if (!initialized || activity == null) {
            LogTool.e("ZAD:AdManager ->", "showBlockPartner failed, should call init first");
            return;
        }

        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, BlockPartnerActivity.class);
            activity.startActivity(intent);
        });
    }


    public AdInterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    public AdRewardedVideoManager getRewardedVideoManager() {
        return rewardedVideoManager;
    }

    public AdPartnerManager getPartnerManager() {
        return partnerManager;
    }

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    public AdBannerManager getBannerManager() {
        return bannerManager;
    }

    /**
     * Concatenates each controller's info in HashMap order, so the order of the types is not
     * fixed, then appends the cache limitation dump.
     */
    public String getAdInfo() {
        final StringBuilder info = new StringBuilder();
        for (Map.Entry<String, AdController> e : adManagers.entrySet()) {
            AdController manager = e.getValue();
            info.append(manager.getAdInfo());
        }

        info.append(AdCacheLimitation.getInstance().dump());

        return info.toString();
    }

    /**
     * Prefers the activity the tracker reports as on top and falls back to the first activity
     * stored at init.
     */
    public Activity getCurrentActivity() {
        return activityTracker.getTopActivity() == null ? activity : activityTracker.getTopActivity();
    }

    public Activity getTopActivity() {
        return activityTracker.getTopActivity();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the application when set, otherwise the stored activity, and null before either init
     * step.
     */
    public Context getContext() {
        if (application != null) {
            return application;
        } else if (activity != null) {
            return activity;
        }

        return null;
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = new ZenModuleValidationResult();

        // Config checks run first, then the partner checks add their results to the same object.
        AdConfigManager.getInstance().validateModule(result);

        if (partnerManager != null) {
            partnerManager.validateModule(result);
        }

        return result;
    }

    public Handler getAdWorkerHandler() {
        return adWorkerHandler;
    }

    /**
     * Example: ["grpc", "other"] instantiates only the grpc provider; unknown names are skipped,
     * and a class that fails to load or cast is logged with a stack trace and skipped.
     */
    public void registerTrackingProviders(List<String> trackingProviderNames) {
        Map<String, String> providerClassNames = new HashMap<>();
        providerClassNames.put("adsHTTP", "com.velsavan.ad.tracking.TKProviderAdsHTTP");
        providerClassNames.put("grpc", "com.velsavan.tracking.provider.grpc.TKProviderGrpc");

        for (String trackingProviderName : trackingProviderNames) {
            if (!providerClassNames.containsKey(trackingProviderName)) {
                continue;
            }

            String providerClassName = providerClassNames.get(trackingProviderName);

            try {
                TKProvider provider = (TKProvider) Class.forName(providerClassName).newInstance();
                TKManager.getInstance().registerProvider(provider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fired by the process lifecycle once no activity is started, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        LogTool.i("ZAD:AdManager ->", "AdManager received application onBackground, stopAdOperation");
        adWorkerHandler.post(() -> {
            // Written on the worker so that it is ordered with the other worker tasks that read
            // it.
            inForeground = false;
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        LogTool.i("ZAD:AdManager ->", "AdManager received application onForeground, startAdOperation");
        adWorkerHandler.post(() -> {
            inForeground = true;
            // startAdOperation posts again, so the app-open caching runs in a later task, after
            // the flag is set.
            startAdOperation();
        });
    }

    /**
     * Only forwards the channel to ZenApp, which getChannel reads from.
     */
    @Deprecated
    public void setChannel(String channel) {
        LogTool.i("ZAD:AdManager ->", "setChannel will no longer be existed in AdManager, use ZenApp.INSTANCE.setChannel: " + channel);
        ZenApp.INSTANCE.setChannel(channel);
    }
}

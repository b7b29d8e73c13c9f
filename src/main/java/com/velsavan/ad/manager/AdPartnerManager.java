/*
 * Keeps one runtime adapter object per ad partner name and routes ad creation, status queries and
 * lifecycle events to them. Registration fills partnerInstMap by reflectively creating each class
 * listed in the class-to-partner table and skips classes that are not on the classpath. init then
 * matches the configured partner list against those instances, attaches each config, drops
 * debug-disabled and banned partners, sorts the rest by priority and hands them to
 * PartnerInitializer, which starts them in turn on the ad worker handler. The create methods look
 * up the adapter by the ad unit's partner name and return null when none is registered or it
 * throws. Activity lifecycle callbacks and user-consent events are passed on to every registered
 * adapter.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements InstanceCreator by delegation: it holds no ad logic itself and forwards each create
 * call to the PartnerInstance registered under the ad unit's partner name.
 */
public class AdPartnerManager implements InstanceCreator {
    private static final String TAG = "ZAD:AdPartnerManager ->";

    /**
     * Keyed by the name each adapter reports from getPartnerName, which initiatePartnerInstance
     * requires to equal the name in the class table; the map is also the lock object for
     * registerAllPartnerInstances.
     */
    private ConcurrentHashMap<String, PartnerInstance> partnerInstMap = new ConcurrentHashMap<>();
    /**
     * Defaults to verbose outside production; init recomputes it the same way, and
     * setVerboseLoggingEnabled overrides it and pushes the value to every adapter.
     */
    private boolean isVerboseLoggingEnabled = !AdManager.isProduction();
    /**
     * Created lazily from the ad preferences; read it through getPartnerDebugSwitch, because the
     * field stays null until that getter is first called.
     */
    private PartnerDebugSwitch adPartnerDebugSwitch;
    /**
     * Set by init, so getFloorsManager returns null before init has run.
     */
    private FloorsManager floorsManager = null;
    /**
     * Static and filled once on first use; keys are fully qualified adapter class names and values
     * are the partner names those adapters must report. Two partner names appear under two classes
     * each.
     */
    private static final Map<String, String> class2PartnerMap = new HashMap<>();
    /**
     * Reverse of class2PartnerMap, read only by validateModule to name the missing class. Where
     * two classes share a partner name, the entry put last during iteration wins.
     */
    private static final Map<String, String> partner2ClassMap = new HashMap<>();
    private Activity activity;

    /**
     * Fills the static table under its own lock the first time it is empty, then builds the
     * reverse map inside the same locked block, so both maps are filled together; later calls
     * return the filled map unchanged.
     */
    private Map<String, String> getClass2PartnerMap() {
        synchronized (class2PartnerMap) {
            if (class2PartnerMap.isEmpty()) {
                class2PartnerMap.put("com.velsavan.ad.adapter.adcolony.partner.PartnerInstanceAdColony", "adcolony");
                class2PartnerMap.put("com.velsavan.ad.adapter.admob.partner.PartnerInstanceAdmob", "admob");
                class2PartnerMap.put("com.velsavan.ad.adapter.googleadmanager.partner.PartnerInstanceGoogleAdManager", "googleAdManager");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovin", "applovin");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovinMax", "applovinMax");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDanceExpress", "bytedanceExpress");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedance.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.chartboost.partner.PartnerInstanceChartboost", "chartboost");
                class2PartnerMap.put("com.velsavan.ad.adapter.facebook.partner.PartnerInstanceFacebook", "facebook");
                class2PartnerMap.put("com.velsavan.ad.adapter.fbbidding20.partner.PartnerInstanceBidding20", "facebookbidding20");
                class2PartnerMap.put("com.velsavan.ad.adapter.fyber.PartnerInstanceFyber", "fyber");
                class2PartnerMap.put("com.velsavan.ad.adapter.helium.PartnerInstanceHelium", "helium");
                class2PartnerMap.put("com.velsavan.ad.adapter.inmobi.partner.PartnerInstanceInMobi", "inmobi");
                class2PartnerMap.put("com.velsavan.ad.adapter.ironsource.partner.PartnerInstanceIronSource", "ironSource");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegralcn.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegral.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.unity.partner.PartnerInstanceUnity", "unity");
                class2PartnerMap.put("com.velsavan.ad.adapter.verizon.PartnerInstanceVerizon", "verizon");
                class2PartnerMap.put("com.velsavan.ad.adapter.vungle.partner.PartnerInstanceVungle", "vungle");
                class2PartnerMap.put("com.velsavan.ad.adapter.smaato.PartnerInstanceSmaato", "smaato");
                class2PartnerMap.put("com.velsavan.ad.adapter.verve.partner.PartnerInstanceVerve", "verve");

                buildPartner2ClassMap(class2PartnerMap);
            }
            return class2PartnerMap;
        }
    }

    /**
     * Adds the inverse of the given map to partner2ClassMap. For a partner name reached from two
     * class names, the class seen last in the HashMap's iteration order is kept.
     */
    public void buildPartner2ClassMap(Map<String, String> inputMap) {
        for (Map.Entry<String, String> entry : inputMap.entrySet()) {
            partner2ClassMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Get current process name
     * @return name of the process (aka package name by default).
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager
                .getRunningAppProcesses();
        // Scans the running processes for the one whose pid matches this process and returns its
        // name, or null if none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Registers one Application callback that forwards each activity lifecycle event to every
     * adapter that exposes a callback. The adapter list is read again on each event, so adapters
     * registered later still receive events. An exception from one adapter is logged and does not
     * stop delivery to the others.
     */
    private void handlePartnersActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {

                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // getAllPartners returns a copy, so this loop is not disturbed if the map
                    // changes during delivery.
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityCreated(activity, savedInstanceState);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivityDestroyed(Activity activity) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityDestroyed(activity);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivityPaused(Activity activity) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityPaused(activity);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivityResumed(Activity activity) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityResumed(activity);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivitySaveInstanceState(activity, outState);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivityStarted(Activity activity) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityStarted(activity);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }

                @Override public void onActivityStopped(Activity activity) {
                    for (PartnerInstance partnerInstance : getAllPartners()) {
                        try {
                            if (partnerInstance.getActivityLifecycleCallback() != null) {
                                partnerInstance.getActivityLifecycleCallback().onActivityStopped(activity);
                            }
                        } catch (Exception e) {
                            LogTool.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }
            }
        );
    }

    /**
     * Registers one adapter: loads the class by name, creates it with its no-arg constructor, and
     * stores it only when its reported name matches the expected partner name. Returns null when
     * that name is already registered. For a partner name listed under two classes, only the first
     * class reached in iteration that is on the classpath and reports the right name is kept.
     */
    private PartnerInstance initiatePartnerInstance(String AdPartnerClassName, String PartnerName) {
        try {
            if (partnerInstMap.containsKey(PartnerName)) {
                return null;
            }

            Class<?> clazz = Class.forName(AdPartnerClassName);
            if (clazz == null) {
                LogTool.i(TAG, "no class %s exist", AdPartnerClassName);
                return null;
            }

            PartnerInstance partnerInstance = (PartnerInstance) clazz.newInstance();
            if (partnerInstance == null) {
                LogTool.e(TAG, "failed to create instance of class: %s", AdPartnerClassName);
                return null;
            }

            // A mismatch would file the adapter under a name that the config lookups by partner
            // name never use, so the instance is rejected and not stored.
            if (!partnerInstance.getPartnerName().equals(PartnerName)) {
                LogTool.e(TAG,
                    "Invalid state, Partner instance created by class %s is not equal to registered partner: %s",
                    AdPartnerClassName, PartnerName);
                return null;
            } else {
                partnerInstMap.put(partnerInstance.getPartnerName(), partnerInstance);
            }
            LogTool.i(TAG, "Partner: %s registered with Class: %s", PartnerName, AdPartnerClassName);
            return partnerInstance;
        } catch (ClassNotFoundException cnfe) {
            LogTool.i(TAG,"class %s not registered", cnfe.getMessage());
            return null;
        } catch (Exception e) {
            LogTool.e(TAG, e.getMessage());
            return null;
        }
    }

    private boolean isPartnerAlreadyInited(String AdPartner) {
        if (AdPartner == null) {
            return false;
        }

        return partnerInstMap.containsKey(AdPartner);
    }

    private boolean isGDPRConsent() {
        return true;
    }

    /**
     * From Android P on, when the current process name differs from the package name (the main
     * process), WebView gets a data directory suffix named after the process. Failures are logged
     * and never propagate into init.
     */
    private void webviewSetPath(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(context);

                // If the application is not running on the main process, the new data directory suffix needs to be set.
                // Otherwise there will be errors when multiple processes access the same WebView data directory.
                if (!TextUtils.equals(context.getPackageName(), processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            LogTool.e("ZAD:", "webviewSetPath crash : " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when no adapter is registered for adUnit.partner or the adapter throws, so
     * callers must handle null. A null adUnit or null partner name also ends in the catch and
     * yields null.
     */
    @Override
    public AdInstance createAppOpen(final Adunit adUnit, final AdInstanceListener adInstanceListener,
        final AdunitGroup adunitGroup) {

        try {
            if (partnerInstMap.containsKey(adUnit.partner)) {
                return partnerInstMap.get(adUnit.partner).createAppOpen(adUnit, adInstanceListener, adunitGroup);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createAppOpen failed with error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Same lookup and null-on-failure rule as createAppOpen, without an ad unit group.
     */
    @Override
    public AdInstance createBanner(final Adunit adUnit, final AdInstanceListener adInstanceListener) {

        try {
            if (partnerInstMap.containsKey(adUnit.partner)) {
                return partnerInstMap.get(adUnit.partner).createBanner(adUnit, adInstanceListener);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createBanner failed with error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Same lookup and null-on-failure rule as createAppOpen, forwarding the ad unit group to the
     * adapter.
     */
    @Override
    public AdInstance createInterstitial(final Adunit adUnit, final AdInstanceListener adInstanceListener,
        final AdunitGroup adunitGroup) {

        try {
            if (partnerInstMap.containsKey(adUnit.partner)) {
                return partnerInstMap.get(adUnit.partner).createInterstitial(
                    adUnit, adInstanceListener, adunitGroup);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createInterstitial failed with error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Same lookup and null-on-failure rule as createAppOpen, forwarding the ad unit group to the
     * adapter.
     */
    @Override
    public AdInstance createRewardedVideo(final Adunit adUnit, final AdInstanceListener adInstanceListener,
        final AdunitGroup adunitGroup) {

        try {
            if (partnerInstMap.containsKey(adUnit.partner)) {
                return partnerInstMap.get(adUnit.partner).createRewardedVideo(
                    adUnit, adInstanceListener, adunitGroup);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "createRewardedVideo failed with error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Returns a snapshot copy, so callers may iterate while adapters are being registered. Order
     * follows the concurrent map's iteration, not the config list.
     */
    public List<PartnerInstance> getAllPartners() {
        return new ArrayList<>(partnerInstMap.values());
    }

    /**
     * Builds rows for the debug screen. Each adapter gets one row with its name and SDK version,
     * its ready state and a toggle bound to the debug switch, plus an Open row if it reports a
     * debug view. Toggling only stores the new state, which takes effect through
     * isPartnerEnabledByConfig at the next init; that is why the toast asks for a restart.
     */
    public List<ZenListProperty> getDebugPartnerList() {
        List<ZenListProperty> partnerPropList = new ArrayList<>();
        for (final PartnerInstance partnerInstance : getAllPartners()) {
            partnerPropList.add(new ZenListProperty(
                String.format("%s - %s", partnerInstance.getPartnerName(), partnerInstance.getSDKVersion()),
                partnerInstance.getIsReadyToUse() ? "ready to use" : "unavailable",
                getPartnerDebugSwitch().isEnabled(partnerInstance.getPartnerName()),
                new ZenCallable<View, Boolean>() {
                    @Override
                    public Object call(View view, Boolean value) throws Exception {
                        getPartnerDebugSwitch().setEnabled(partnerInstance.getPartnerName(), value);
                        AlertDialogUtil.toastMessage("Partner enabled state changed, restart app to activate.", view.getContext());
                        return null;
                    }
                }
            ));
            if (partnerInstance.hasDebugView()) {
                partnerPropList.add(new ZenListProperty(
                    String.format("%s - debugView", partnerInstance.getPartnerName()),
                    "Open", new ZenCallable<View, Activity>() {
                    @Override
                    public Object call(View view, Activity activity) throws Exception {
                        partnerInstance.showDebugView();
                        return null;
                    }
                }));
            }
        }

        // A placeholder row keeps the list non-empty when no adapter is registered.
        if (partnerPropList.isEmpty()) {
            partnerPropList.add(new ZenListProperty("Partner List is Empty", "no partner available"));
        }
        return partnerPropList;
    }

    public FloorsManager getFloorsManager() {
        return floorsManager;
    }

    /**
     * The first adapter that reports a provider wins. The order follows map iteration, not the
     * config list. "prirovik" is used when none reports one.
     */
    public String getMediationProvider() {
        for (PartnerInstance partnerInstance : getAllPartners()) {
            if (partnerInstance.getMediationProvider() != null) {
                return partnerInstance.getMediationProvider();
            }
        }
        return "prirovik";
    }

    /**
     * Unlike getMediationProvider, this reads the server config list in its own order and returns
     * the first non-banned partner flagged as mediation provider, or an empty string when there is
     * none.
     */
    public String getMediationProviderPartner() {
        for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
            if (!partner.banned && partner.useAsMediationProvider) {
                return partner.name;
            }
        }
        return "";
    }

    public PartnerDebugSwitch getPartnerDebugSwitch() {
        if (adPartnerDebugSwitch == null) {
            adPartnerDebugSwitch = new PartnerDebugSwitch(AdConfigManager.getInstance().getAdPreferences());
        }
        return adPartnerDebugSwitch;
    }

    /**
     * Maps each registered partner name to its SDK version. An adapter that throws while reporting
     * is left out, and the rest of the map is still built. init sends this map with the
     * partner_initialized tracking event.
     */
    public Map<String, String> getPartnerInfo() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, PartnerInstance> entry : partnerInstMap.entrySet()) {
            try {
                PartnerInstance instance = entry.getValue();
                map.put(entry.getKey(), instance.getSDKVersion());
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }
        return map;
    }

    /**
     * Null-safe lookup by partner name; returns null for unregistered names.
     */
    public PartnerInstance getPartnerRuntime(String PartnerName) {
        if (PartnerName == null) {
            return null;
        }

        if (partnerInstMap.containsKey(PartnerName)) {
            return partnerInstMap.get(PartnerName);
        } else {
            return null;
        }
    }

    /**
     * Registers adapters on demand if none are registered yet, so it works before init. Returns
     * the first adapter in map order that supports adaptive banners, or null.
     */
    public PartnerInstance getPartnerWithAdaptiveBannerSupported() {
        if (partnerInstMap.isEmpty()) {
            registerAllPartnerInstances();
        }

        for (PartnerInstance partnerInstance : getAllPartners()) {
            if (partnerInstance.isSupportAdaptiveBanner()) {
                return partnerInstance;
            }
        }
        return null;
    }

    public boolean getVerboseLoggingEnabled() {
        return isVerboseLoggingEnabled;
    }

    /**
     * Set before any other work in init, so a second call returns at once even if the first one
     * threw partway through.
     */
    private boolean isInitialized = false;
    /**
     * Order matters: adapters are registered before the lifecycle hook and the config pass so that
     * lookups by name find them. Each config partner gets setAdPartner even when it is then
     * skipped as disabled or banned. Only config partners with a registered adapter are started,
     * in sorted priority order. A partner that is registered but absent from config is never
     * started but still appears in tracking.
     */
    public void init(Activity activity, AdConfigManager configManager){
        if (isInitialized) {
            return;
        }
        LogTool.i(TAG, "AdPartnerManager begins init...");
        isVerboseLoggingEnabled = !AdManager.isProduction();
        isInitialized = true;
        floorsManager = new FloorsManager(activity);
        registerAllPartnerInstances();

        handlePartnersActivityLifecycle(activity.getApplication());

        // Registering an already registered subscriber makes EventBus throw, hence the guard.
        // Registration is what lets onUserConsentAccepted receive events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final long initBeginMillis = System.currentTimeMillis();

        // Runs before any adapter starts, because WebView requires its data directory suffix to be
        // set before WebView is first used in the process.
        webviewSetPath(activity);
        List<PartnerInitializer> activePartnerInitializeList = new LinkedList<>();
        for (AdPartner configPartner : configManager.getAdPartnerList()) {
            LogTool.d(TAG, "Init..." + configPartner.name);
            LogTool.d(TAG, configPartner.toString());

            // A nameless config entry is logged and skipped.
            if (configPartner.name == null) {
                LogTool.e(TAG, "Config partner is invalid");
            }else {
                // get runtime instance
                PartnerInstance runtimeInstance = getPartnerRuntime(configPartner.name);
                if (runtimeInstance == null) {
                    LogTool.e(TAG, "Partner %s is not registered, check whether its lib is added as dependency.",
                        configPartner.name);
                    continue;
                }
                else {
                    runtimeInstance.setAdPartner(configPartner);
                }

                // make sure client disabled partner will not initialize partner
                if (!isPartnerEnabledByConfig(configPartner.name)) {
                    LogTool.e(TAG, "Skip partner initialize:" + configPartner.name + " due to disabled by AdConfigManager.");
                } else if (configPartner.banned) {
                    LogTool.e(TAG, "Skip partner initialize:" + configPartner.name + " due to banned by server.");
                } else {
                    activePartnerInitializeList.add(new PartnerInitializer(activity, runtimeInstance, configPartner));
                    LogTool.d(TAG, "ready to init: %s", configPartner.name);
                }
            }
        }

        // Ascending priority, so lower values start first. Collections.sort is stable, so equal
        // priorities keep their config order.
        Collections.sort(activePartnerInitializeList, new PriorityComparator());

        // Returns at once; the adapters are actually started later on the ad worker handler.
        PartnerInitializer.launchInitializePartners(activePartnerInitializeList);

        // Tells the debug screen to refresh with the newly registered adapters.
        EventBus.getDefault().post(new RefreshDebugViewMessage());

        // track all installed partners and their versions
        AdTracker tracker = new AdTracker("partner_initialized");
        for (Map.Entry<String, String> entry : getPartnerInfo().entrySet()) {
            tracker.addProperty(entry.getKey(), entry.getValue());
        }
        tracker.addProperty("mediationProvider", getMediationProvider());
        tracker.send();

        // Times only this method's synchronous work; adapter starts run asynchronously and
        // PartnerInitializer times them.
        LogTool.i("ZAD:", "init adpartner manager succeed, used: %d ms", System.currentTimeMillis() - initBeginMillis);
    }

    /**
     * Enabled means registered, not switched off in the debug switch, and not banned according to
     * the adapter's own flag, which updatePartnerBannedStatus keeps in step with the server list.
     */
    public boolean isPartnerEnabled(String AdPartner) {
        PartnerInstance partnerInstance = getPartnerRuntime(AdPartner);
        if (partnerInstance == null) {
            return false;
        } else if (!isPartnerEnabledByConfig(AdPartner)) {
            return false;
        } else {
            return !partnerInstance.getIsBanned();
        }
    }

    /**
     * Only the debug switch is consulted, and every false result is also logged.
     */
    public boolean isPartnerEnabledByConfig(String AdPartner) {
        if (!getPartnerDebugSwitch().isEnabled(AdPartner)) {
            LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to debug switch:" + AdPartner);
            return false;
        }

        return true;
    }

    /**
     * False for null or unregistered names; otherwise it reflects the adapter's own ready flag.
     */
    public boolean isPartnerIsReadyToUse(String PartnerName) {
        if (PartnerName == null) {
            return false;
        }

        if (partnerInstMap.containsKey(PartnerName)) {
            PartnerInstance instance = partnerInstMap.get(PartnerName);
            if (instance != null && instance.getIsReadyToUse()) {
                return true;
            }
        }

        return false;
    }

    /**
     * EventBus delivers this on the main thread once init has registered this object; it passes
     * the consent type to every registered adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConsentAccepted(ZenEvents.UserConsentAccepted userConsentAccepted) {
        List<PartnerInstance> partnerList = getAllPartners();
        for (PartnerInstance partnerInstance : partnerList) {
            partnerInstance.setUserConsentAccepted(userConsentAccepted.consentedType);
        }
    }

    /**
     * Idempotent: the check and the fill happen under the map's lock, so concurrent callers such
     * as init and getPartnerWithAdaptiveBannerSupported register adapters once. If no adapter
     * class is on the classpath, the map stays empty and a later call tries again.
     */
    public void registerAllPartnerInstances() {
        synchronized (partnerInstMap) {
            if (!partnerInstMap.isEmpty()) {
                LogTool.w(TAG, "partner instance has already been registered.");
                return;
            } else {
                for (Map.Entry<String, String> entry : getClass2PartnerMap().entrySet()) {
                    initiatePartnerInstance(entry.getKey(), entry.getValue());
                }
            }
        }
        LogTool.i(TAG, "AdPartnerManager registerAllPartnerInstances done.");
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        isVerboseLoggingEnabled = enabled;
        LogTool.i(TAG, "AdManager.setVerboseLoggingEnabled: " + enabled);
        for (PartnerInstance partnerInstance : getAllPartners()) {
            partnerInstance.setVerboseLoggingEnabled(enabled);
        }
    }

    /**
     * Copies each server banned flag onto the matching adapter. Null entries and names without an
     * adapter are ignored, and a flag is written only when it differs.
     */
    public void updatePartnerBannedStatus(final List<AdPartner> AdPartnerList) {
        for (AdPartner partner : AdPartnerList) {
            if (partner == null) { continue; }

            if (partnerInstMap.containsKey(partner.name)) {
                PartnerInstance instance = partnerInstMap.get(partner.name);
                if (instance == null) { continue; }

                if (instance.getIsBanned() != partner.banned) {
                    instance.setBanned(partner.banned);
                }
            }
        }
    }

    /**
     * Adds an issue for each configured partner that has no adapter, naming the class expected
     * from the reverse table, then lets every registered adapter add its own checks. Does nothing
     * before init.
     */
    public void validateModule(ZenModuleValidationResult result) {
        if (!isInitialized) {
            LogTool.i("ZAD:", "AdPartnerManager validateModule, skipped cause AdPartnerManager is not initialized.");
            return;
        }
        // every configured partner must have a registered runtime instance
        for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
            if (getPartnerRuntime(partner.name) == null) {
                result.addIssue(String.format("Partner %s is not properly initialized.", partner.name),
                    String.format("Check if class %s is missing.", partner2ClassMap.get(partner.name)));
            }
        }
        for (PartnerInstance partnerInstance : partnerInstMap.values()) {
            partnerInstance.validateModule(result);
        }
    }

    /**
     * Holds one pending adapter start with the activity and config it needs. launchStartMillis is
     * static and set by the first launch, so the completion log measures from that first launch.
     */
    public static class PartnerInitializer {
        public static long launchStartMillis = 0;
        public PartnerInstance partnerInstance;
        public AdPartner adPartner;
        public Activity activity;

        public PartnerInitializer(Activity activity, PartnerInstance partnerInstance, AdPartner adPartner) {
            this.activity = activity;
            this.partnerInstance = partnerInstance;
            this.adPartner = adPartner;
        }

        public int getPriority() {
            return partnerInstance.getPriority();
        }

        /**
         * Partners with priority 0 and partners in the app-open supplier set do not hold up the
         * chain: the next partner is scheduled without waiting for their callback.
         */
        public boolean isImmediateInit() {
            return partnerInstance.getPriority() == 0 ||
                AdConfigManager.getInstance().getAppOpenSupplierSet().contains(adPartner.name);
        }

        /**
         * Starts the adapter. When the adapter reports back, it logs the elapsed seconds and
         * passes the result on to the given listener, which may be null.
         */
        public void initialize(final PartnerInstance.OnInitializeListener initializeListener) {
            final long startMillis = System.currentTimeMillis();
            partnerInstance.init(activity, adPartner, new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(final boolean isSucceed) {
                    LogTool.i(TAG, "launchInitializePartners, partner: %s init with result: %s, %f seconds used.",
                        partnerInstance.getPartnerName(), isSucceed ? "succeed" : "failed", (System.currentTimeMillis() - startMillis)/1000f);

                    // launch next partner init
                    if (initializeListener != null) {
                        initializeListener.onInitialized(isSucceed);
                    }
                }
            });
        }

        /**
         * Starts partners one per posted task on the ad worker handler. Each task takes the head,
         * starts it, and recurses on the remaining subList view: at once for immediate partners,
         * otherwise from the adapter's completion callback. Example with priorities 0, 5, 7: 0
         * starts, then 5 starts without waiting, and 7 starts only after 5 reports. The list must
         * not be structurally changed while the chain runs, since the subList views depend on it.
         */
        public static void launchInitializePartners(final List<PartnerInitializer> initializeList) {
            LogTool.d(TAG, "launchInitializePartners: %d partners left", initializeList.size());
            if (launchStartMillis == 0) {
                launchStartMillis = System.currentTimeMillis();
            }

            // An empty list ends the chain and logs the seconds since the first launch.
            if (initializeList == null || initializeList.isEmpty()) {
                LogTool.d(TAG, "launchInitializePartners done, " + (double) ((System.currentTimeMillis() - launchStartMillis)/1000f) + " seconds used.");
                return;
            }

            AdManager.getInstance().getAdWorkerHandler().post(new Runnable(){
                @Override public void run() {
                    final PartnerInitializer initializer = initializeList.get(0);
                    if (initializer.isImmediateInit()) {
                        initializer.initialize(null);
                        launchInitializePartners(initializeList.subList(1, initializeList.size()));
                    } else {
                        initializer.initialize(new PartnerInstance.OnInitializeListener(){
                            @Override public void onInitialized(boolean isSucceed) {
                                launchInitializePartners(initializeList.subList(1, initializeList.size()));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Orders by ascending priority by subtracting the two priorities. For example, priorities 3
     * and 1 give 2, which places the priority-1 partner first.
     */
    public class PriorityComparator implements Comparator<PartnerInitializer> {
        @Override
        public int compare(PartnerInitializer first, PartnerInitializer second) {
            return first.getPriority() - second.getPriority();
        }
    }
}

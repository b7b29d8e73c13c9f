/*
 * Loads the ad SDK configuration, parses it into partner, tracking, placement and banner settings,
 * and later refreshes it from the server. init() takes the first source that loadAdConfig finds:
 * stored preferences, then the SDK module config, then the ad_config.json asset. It requires a
 * non-empty partner list and then fills each placement map section by section, with each section
 * catching its own errors. Server refreshes arrive through requestConfigFromServer or the sticky
 * SdkConfigLoadedEvent; they update partner ban status and store the new JSON, so the parsed maps
 * change only when init next runs. All state lives in the public fields of the one shared
 * instance.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.Configs;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.manager.loader.ConfigInfoLoader;
import com.velsavan.ad.manager.loader.DeviceConfigLoader;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.core.ZenApp;
import com.velsavan.core.config.ZenConfigManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;
import com.velsavan.core.message.SdkConfigLoadedEvent;
import com.velsavan.core.modules.SDKModule;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdConfigManager {
    public static AdConfigManager getInstance() {
        return instance;
    }
    /**
     * Eagerly created singleton; every caller in this file goes through instance or getInstance(),
     * so all parsed state is shared.
     */
    public static final AdConfigManager instance = new AdConfigManager();

    /**
     * Replaced wholesale by initPartners; stays empty when the config has no "partners" key, which
     * makes init stop before any placements are parsed.
     */
    public List<AdPartner> partners = new ArrayList<>();
    public List<AdPartner> getAdPartnerList() {
        return partners;
    }

    /**
     * Keyed by each placement's slot; a later placement with the same slot replaces the earlier
     * one. No method here clears it, so a second init merges into it.
     */
    public Map<String, AdPlacement> appOpenPlacements = new HashMap<>();
    public Map<String, AdPlacement> getAppOpenAdPlacementMap() {
        return appOpenPlacements;
    }


    /**
     * Partner names gathered from the default ad unit group of every app-open placement; a set, so
     * a partner used by several placements appears once.
     */
    public Set<String> appOpenSuppliers = new HashSet<>();

    public Set<String> getAppOpenSupplierSet() {
        return appOpenSuppliers;
    }


    public Map<String, AdPlacement> interstitialPlacements = new HashMap<>();

    public Map<String, AdPlacement> getInterstitialAdPlacementMap() {
        return interstitialPlacements;
    }

    public Map<String, AdPlacement> rewardedVideoPlacements = new HashMap<>();

    public Map<String, AdPlacement> getRewardedVideoAdPlacementMap() {
        return rewardedVideoPlacements;
    }

    public Map<String, AdPlacement> banner2Placements = new HashMap<>();
    public Map<String, AdPlacement> getBanner2Map() {
        return banner2Placements;
    }

    /**
     * Default used until a config is parsed; initTrackingProviders rebuilds it with the same
     * single entry when "trackers" is missing or not an array.
     */
    public List<String> trackingProviders = new ArrayList<String>(){{
        add("adsHTTP");
    }};

    public List<String> getTrackingProviders() {
        return trackingProviders;
    }

    public boolean bannerFullWidth = false;

    public boolean isBannerFullWidth() {
        return bannerFullWidth;
    }

    /**
     * Default height mode, also reapplied by initBanner2 when banner2 gives neither
     * bannerHeightMode nor isStandardHeight.
     */
    public BannerHeightMode bannerHeightMode = BannerHeightMode.Banner42Mode;

    public BannerHeightMode getBannerHeightMode() {
        return bannerHeightMode;
    }

    /**
     * -1 means the config gave no usable value; assignAdditionalInfo overwrites these only when
     * the key is present and readable as an int.
     */
    public int abtestVersion = -1;
    public int adgroupId = -1;

    public int getAbtestVersion() {
        return abtestVersion;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    public void init() {
        // Registering first lets EventBus deliver an already posted sticky SdkConfigLoadedEvent to
        // onSdkConfigLoaded, whatever happens in the local parse below.
        EventBus.getDefault().register(this);
        try {
            // A failure here is only logged; config loading goes on without it.
            BanManager.getInstance().init(getAdPreferences());
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Initialize encrypt manager failed with error: " + e.getMessage());
        }

        JsonObject adConfigJsonObject = loadAdConfig();

        if (adConfigJsonObject == null) {
            LogTool.e("ZAD:AdConfigManager ->", "Initialize Ad manager failed with invalid ad config");
            return;
        }

        try {
            initPartners(adConfigJsonObject);

            // Partners gate everything else: with none parsed, tracking, placement, banner and A/B
            // fields keep their defaults.
            if (partners == null || partners.isEmpty()) {
                LogTool.e("ZAD:AdConfigManager ->", "initPartners failed, no ad partner parsed from config.");
                return;
            }

            initTrackingProviders(adConfigJsonObject);

            // Each section method catches its own exceptions, so one malformed section does not
            // stop the sections after it.
            initAppOpen(adConfigJsonObject);
            initInterstitial(adConfigJsonObject);
            initRewardedVideo(adConfigJsonObject);

            initBanner(adConfigJsonObject);

            assignAdditionalInfo(adConfigJsonObject);

            LogTool.i("ZAD:AdConfigManager ->", "AdConfigManager init finished.");

        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Parse ad config json failed." + e.getLocalizedMessage());
        }
    }

    public final void initTrackingProviders(JsonObject adConfigJsonObject) {
        try {
            if (adConfigJsonObject.has("trackers")
                    && adConfigJsonObject.get("trackers").isJsonArray()) {

                JsonArray jsonArray = adConfigJsonObject.get("trackers").getAsJsonArray();
                // The list is replaced before the loop, so if an element cannot be read as a
                // string, the catch below leaves only the entries added before it.
                trackingProviders = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    trackingProviders.add(jsonArray.get(i).getAsString());
                }
            } else {
                //default provider
                trackingProviders = new ArrayList<String>() {{
                    add("adsHTTP");
                }};
            }
            LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initTrackingProvider done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:", "Failed to init tracking provider.");
        }
    }

    public final void initBanner(JsonObject adConfigJsonObject) {
        // banner2 wins when both keys exist; a "banner" section on its own is only logged, and no
        // banner placements are parsed.
        if (adConfigJsonObject.has("banner2")) {
            initBanner2(adConfigJsonObject);
        } else if (adConfigJsonObject.has("banner")) {
            LogTool.e("ZAD:AdConfigManager ->", "No longer support bannerv1, update ad_config.json to banner2 mode.");
        }


        LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initAdBanner done.");
    }

    public final void initBanner2(JsonObject adConfigJsonObject) {
        try {
            if (!adConfigJsonObject.has("banner2") || !adConfigJsonObject.get("banner2").isJsonObject()) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, config does not contain banner2 field, or banner2 is invalid.");
                return;
            }

            JsonObject jsonObject = adConfigJsonObject.getAsJsonObject("banner2");
            if (!jsonObject.has("placements")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, banner2 field invalid, does not contain placements field.");
                return;
            }

            Gson gson = new Gson();

            JsonArray placementArray = jsonObject.getAsJsonArray("placements");

            for (int i = 0; i < placementArray.size(); i++) {
                AdPlacement adPlacement = gson.fromJson(placementArray.get(i), AdPlacement.class);
                // Keyed by slot as with the other placement maps; a duplicate slot keeps the last
                // placement.
                banner2Placements.put(adPlacement.slot, adPlacement);
                LogTool.e("ZAD:AdConfigManager ->", "Placement: " + adPlacement.toString());
            }

            // bannerFullWidth keeps its previous value unless the key is present.
            if (jsonObject.has("isFullWidth")) {
                bannerFullWidth = adConfigJsonObject.getAsJsonObject("banner2").get("isFullWidth").getAsBoolean();
            }

            // Height mode precedence is an integer bannerHeightMode, then the isStandardHeight
            // flag, then Banner42Mode. For example, {"isStandardHeight": true} with no
            // bannerHeightMode gives BannerStandardMode, and {"isStandardHeight": false} gives
            // Banner42Mode.
            if(jsonObject.has("bannerHeightMode")) {
                bannerHeightMode = BannerHeightMode.valueFrom(jsonObject.get("bannerHeightMode").getAsInt());
            } else if(jsonObject.has("isStandardHeight")) {
                if(jsonObject.get("isStandardHeight").getAsBoolean()) {
                    bannerHeightMode = BannerHeightMode.BannerStandardMode;
                } else {
                    bannerHeightMode = BannerHeightMode.Banner42Mode;
                }
            } else {
                bannerHeightMode = BannerHeightMode.Banner42Mode;
            }

            LogTool.i("ZAD:AdConfigManager ->", "BannerV2 : isBannerFullWidth: " + bannerFullWidth + " bannerHeightMode:" + bannerHeightMode.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner2 field from config json failed.");
        }

    }

    public final void initRewardedVideo(JsonObject adConfigJsonObject) {
        try {
            // A missing section or missing placements leaves the map as it was, with no log.
            if(!adConfigJsonObject.has("rewardedVideo")) {
                return;
            }

            if(!adConfigJsonObject.getAsJsonObject("rewardedVideo").has("placements")) {
                return;
            }

            Gson gson = new Gson();

            JsonArray placementArray = adConfigJsonObject.getAsJsonObject("rewardedVideo").getAsJsonArray("placements");

            // A placement that fails to map ends the loop through the catch; earlier placements
            // stay in the map.
            for(int i = 0; i < placementArray.size(); i++) {
                AdPlacement adPlacement = gson.fromJson(placementArray.get(i), AdPlacement.class);
                rewardedVideoPlacements.put(adPlacement.slot, adPlacement);
            }

            LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initRewardedVideo done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse rewardedVideo json failed.");
        }
    }

    public final void initInterstitial(JsonObject adConfigJsonObject) {
        try {
            if(!adConfigJsonObject.has("interstitial")) {
                return;
            }

            if(!adConfigJsonObject.getAsJsonObject("interstitial").has("placements")) {
                return;
            }

            Gson gson = new Gson();

            JsonArray placementArray = adConfigJsonObject.getAsJsonObject("interstitial").getAsJsonArray("placements");

            // Same slot-keyed parsing as initRewardedVideo; an exception ends the loop but keeps
            // the placements already added.
            for(int i = 0; i < placementArray.size(); i++) {
                AdPlacement adPlacement = gson.fromJson(placementArray.get(i), AdPlacement.class);
                interstitialPlacements.put(adPlacement.slot, adPlacement);
            }

            LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initInterstitial done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse interstitial json failed.");
        }
    }

    public final void initAppOpen(JsonObject adConfigJsonObject) {

        try {

            if(!adConfigJsonObject.has("appOpen")) {
                return;
            }

            if(!adConfigJsonObject.getAsJsonObject("appOpen").has("placements")) {
                return;
            }

            Gson gson = new Gson();

            JsonArray placementArray = adConfigJsonObject.getAsJsonObject("appOpen").getAsJsonArray("placements");

            for(int i = 0; i < placementArray.size(); i++) {
                AdPlacement adPlacement = gson.fromJson(placementArray.get(i), AdPlacement.class);
                appOpenPlacements.put(adPlacement.slot, adPlacement);

                // Each placement must have adunitGroup.default.adunits with a partner string on
                // every unit. If any part is missing, an exception ends the loop after this
                // placement was already put in the map.
                for(JsonElement elem : placementArray.get(i).getAsJsonObject().get("adunitGroup").getAsJsonObject().get("default").getAsJsonObject().get("adunits").getAsJsonArray()) {
                    appOpenSuppliers.add(elem.getAsJsonObject().get("partner").getAsString());
                }
            }

            LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initAppOpen done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse appOpen json failed.");
        }

    }

    public final void initPartners(JsonObject adConfigJsonObject) {
        try {
            if (!adConfigJsonObject.has("partners")) {
                return;
            }

            // Replaces the whole list; a "partners" value that is not an array throws and is
            // caught, leaving the previous list.
            partners = convertAdPartners(adConfigJsonObject.getAsJsonArray("partners"));
            LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager initPartners done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse partners config failed.");
        }
    }

    public final void assignAdditionalInfo(JsonObject adConfigJsonObject) {

        // Each field is read in its own try, so a bad abtest_version does not block adgroup_id.
        if (adConfigJsonObject.has("abtest_version")) {
            try {
                abtestVersion = adConfigJsonObject.get("abtest_version").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }

        if (adConfigJsonObject.has("adgroup_id")) {
            try {
                adgroupId = adConfigJsonObject.get("adgroup_id").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }

        LogTool.d("ZAD:AdConfigManager ->", "AdConfigManager assignAdConfigAdditionalInfo done.");
    }

    public final String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Empty string when the package cannot be found; saveConfig stores whatever this
            // returns.
            return "";
        }
    }

    public final String getStoredConfig(Context context) {
        SharedPreferences preferences = this.getAdPreferences();
        // The context argument is not used. Reads the preference file that saveConfig writes and
        // returns "" when nothing is stored, which loadAdConfig treats as no stored config.
        return preferences.getString("com.zenad.store.config", "");
    }

    /**
     * Synchronized on the instance, so saves coming from the worker handler and from EventBus
     * background threads run one at a time.
     */
    public final synchronized void saveConfig(Context context, String configJsonString) {
        SharedPreferences.Editor editor = this.getAdPreferences().edit();
        if (editor == null) {
            return;
        }

        // A null context falls back to AdManager's context; the app and SDK versions are stored
        // next to the config JSON.
        editor.putString("com.zenad.store.appversion", this.getAppVersion(context != null ? context : AdManager.getInstance().getContext()));
        editor.putString("com.zenad.store.sdkversion", ZenApp.getSdkVersion());
        editor.putString("com.zenad.store.config", configJsonString);
        // commit writes synchronously, so the config is stored before this returns and a later
        // loadAdConfig sees it.
        editor.commit();
    }

    public SharedPreferences getAdPreferences() {
        return AdManager.getInstance().getSharedPreferences("zad_local_setting");
    }

    public void getAdConfigByConfigInfo(AdConfigListLoader.ConfigInfo configInfo, ZenConfigLoaderBase.OnConfigLoadedListener callback) {
        // Runs on the ad worker handler. ConfigUpdateListener stores a successful result before
        // passing it to callback, while an exception thrown when starting the load is only logged
        // and never reaches callback.
        AdManager.getInstance().getAdWorkerHandler().post(() -> {
            try {
                new ConfigInfoLoader().loadConfig(configInfo.getConfigData(),
                        new ConfigUpdateListener(AdConfigManager.this, callback));
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
            }
        });
    }

    public void getAdConfigByDeviceInfo(ZenConfigLoaderBase.OnConfigLoadedListener callback) {
        AdManager.getInstance().getAdWorkerHandler().post(() -> {
            // Stays empty if the advertising ID lookup fails, and the request is still sent; the
            // lookup blocks, which is why it runs on the worker handler and not the main thread.
            String adId = "";
            try {
                adId = AdvertisingIdClient.getAdvertisingIdInfo(AdManager.getInstance().getContext()).getId();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", "Get advertisingId exception : " + e.getLocalizedMessage());
            }

            JsonObject deviceInfo = new DeviceConfigLoader.RequestBuilder(AdManager.getInstance().getContext())
                    .setChannel(AdManager.getInstance().getChannel())
                    .setAdjustId(AdManager.getInstance().getAdjustId())
                    .setUserId(AdManager.getInstance().getUserId())
                    .setAdvertisingId(adId).build();

            // The raw result goes straight to callback; nothing is saved here.
            new DeviceConfigLoader(Configs.INSTANCE.getAdConfigApiUrl()).loadConfig(deviceInfo, callback);
        });
    }

    public void checkAndGetAdConfigFromServer() {
        // Manifest switch that turns off every server request from this method.
        if (ZenConfigManager.getInstance().getDisableLoadConfigFromServer()) {
            LogTool.e("ZAD:AdConfigManager ->", "Skip checkAndGetAdConfigFromServer because of manifest.xml setting: com.velsavan.get.config.disabled is true.");
            return;
        }

        if(configRequested) {
            return;
        }

        String adjustId = AdManager.getInstance().getAdjustId();
        // With a non-empty adjust id the request is sent at once; otherwise the delayed task below
        // sends it after 20000 ms (20 s) without one. The delayed task is scheduled in both cases
        // and does nothing once a request has been made.
        if (adjustId != null && adjustId.length() > 0) {
            LogTool.e("ZAD:AdConfigManager ->", "Valid adjustId: " + adjustId + " make ad config request now!");
            requestConfigFromServer(AdManager.getInstance().getActivity());
        }

        AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(configRequested) {
                    LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                    return;
                }

                LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                requestConfigFromServer(AdManager.getInstance().getActivity());
            }
        }, 20000);
    }

    /**
     * Set once and never reset in this class, so there is at most one server request per process;
     * since it is set before the request, a failed request is not retried.
     */
    public boolean configRequested = false;

    /**
     * Requests the ad config from the server at most once per launch.
     */
    public final void requestConfigFromServer(Context context) {
        if(configRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "already called get ad config from server previously during this launch.");
            return;
        }

        // Set before the asynchronous call, so a second caller during the request returns early.
        configRequested = true;

        getAdConfigByDeviceInfo(new ZenConfigLoaderBase.OnConfigLoadedListener() {
            public void onConfigLoaded(boolean success, JsonObject response, String failedReason) {
                if (!success) {
                    return;
                }

                try {
                    // A successful response updates partner ban status at once, but the placement
                    // maps are not rebuilt; the saved JSON is picked up by loadAdConfig the next
                    // time init runs.
                    List<AdPartner> newPartners = convertAdPartners(response.getAsJsonArray("partners"));
                    AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(newPartners);
                    saveConfig(context, response.toString());
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                }
            }
        });
    }

    public List<AdPartner> convertAdPartners(JsonArray jsonArray) {
        // The TypeToken carries the generic element type, so Gson builds AdPartner objects rather
        // than untyped maps.
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<ArrayList<AdPartner>>(){}.getType());
    }

    /**
     * Sticky, so an event posted before init registered is still delivered at registration;
     * BACKGROUND keeps the save off the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onSdkConfigLoaded(SdkConfigLoadedEvent event) {
        JsonObject config = event.getSdkConfig();
        String moduleKey = SDKModule.getModuleKey(SDKModule.ModuleType.ZENAd);

        // With no ad module section in the SDK config, this falls back to asking the server.
        if (config == null || !config.has(moduleKey)) {
            checkAndGetAdConfigFromServer();
            return;
        }

        JsonObject moduleConfig = config.get(moduleKey).getAsJsonObject();

        // A module section without partners is ignored: nothing is saved and no server request is
        // made.
        if (!moduleConfig.has("partners")) {
            return;
        }

        List<AdPartner> newPartners = AdConfigManager.getInstance().convertAdPartners(moduleConfig.getAsJsonArray("partners"));
        AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(newPartners);

        // Saved like a server response, so the next loadAdConfig prefers it over the bundled
        // sources.
        saveConfig(AdManager.getInstance().getActivity(), moduleConfig.toString());
    }

    public JsonObject loadAdConfig() {

        // Sources in order are stored preferences, the SDK module config, then the ad_config.json
        // asset; each is tried only when the one before gave null.
        String storedConfig = getStoredConfig(AdManager.getInstance().getActivity());
        JsonObject adConfigJsonObject = null;
        if (!TextUtils.isEmpty(storedConfig)) {
            // A stored string for which decryptConfig returns null falls through to the next
            // source.
            adConfigJsonObject = ZenConfigManager.decryptConfig(storedConfig);
        }

        if (adConfigJsonObject == null) {
            adConfigJsonObject = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENAd);
        }

        if (adConfigJsonObject == null) {
            LogTool.e("ZAD:AdConfigManager ->", "Load ad config from ad_config.json file.");
            adConfigJsonObject = ZenConfigManager.loadConfigFromFile("ad_config.json");
        }

        return adConfigJsonObject;
    }


    public void validateModule(ZenModuleValidationResult result) {
        JsonObject adConfigJsonObject = loadAdConfig();
        // An empty JSON object counts as missing, because init would stop on it later at the empty
        // partner check.
        if (adConfigJsonObject == null || adConfigJsonObject.size() == 0) {
            result.addIssue("No ad config exists", "failed to get ad config, please check sdk_config.json or ad_config.json in assets folder");
        }

    }
}

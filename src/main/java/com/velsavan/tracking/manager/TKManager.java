/*
 * Runs the tracking SDK module. It builds providers from the config's "providers" list by
 * reflection and always adds the sdkHTTP provider. Each provider registers its recorders into a
 * TKEventDispatcher. Every track call then passes through dispatch, which calls each provider once
 * per matching recorder, or once with a null recorder when the provider auto-records. The
 * providers, models and dispatcher are reset together in initOnApplicationCreated, which must run
 * before trackOnlyOnceEvent. Background tasks load the advertising id, the user-profile triggers
 * and the user-act events. Ad-revenue messages from EventBus are fed to the UAC25 recorder.
 */
package com.velsavan.tracking.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.config.ZenConfigManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.manager.protocol.TKSDKEvent;
import com.velsavan.tracking.manager.useract.TKUserActEventsReader;
import com.velsavan.tracking.manager.userltv.TKUAC25Recorder;
import com.velsavan.tracking.manager.userprofile.TKUserProfileReader;
import com.velsavan.tracking.message.AdRevenuePaidBase;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.sdkhttp.TKProviderSdkHTTP;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The tracking module: creates the providers that tracking_config.json names and sends each event
 * to them. A provider gets an event when it registered a recorder for it, or when it records
 * every event (isAutoRecord).
 */
public class TKManager extends SDKModule {
    private static final String TAG = TKConstants.LOG_TAG;
    /**
     * The SharedPreferences key of a once-only event is this prefix plus the event name, for
     * example "only_once_" + "tutorial" gives "only_once_tutorial".
     */
    private static final String ONLY_ONCE_PREFIX = "only_once_";
    /**
     * Maps config provider names to class names that are loaded by reflection. A config entry
     * whose name is absent here gets no provider. sdkHTTP is not listed because it is created
     * directly.
     */
    private static final Map<String, String> PROVIDER_CLASSES = new HashMap<>();

    static {
        PROVIDER_CLASSES.put(TKConstants.ZENTRACKING_PROVIDER_ADJUST, "com.velsavan.tracking.provider.adjust.TKProviderAdjust");
        PROVIDER_CLASSES.put(TKConstants.ZENTRACKING_PROVIDER_FIREBASE, "com.velsavan.tracking.provider.firebase.TKProviderFirebase");
    }

    /**
     * Keyed by provider name, in registration order, which dispatch and the debug view follow. It
     * is guarded by this.
     */
    private final Map<String, TKProvider> providers = new LinkedHashMap<>();
    /**
     * Holds every config section, including those with no provider class. This lets
     * registerProvider give a later-registered provider its section.
     */
    private final Map<String, TKProviderModel> models = new HashMap<>();
    /**
     * Replaced by a fresh instance on every initOnApplicationCreated, which drops all recorders
     * registered before it.
     */
    private TKEventDispatcher eventDispatcher = new TKEventDispatcher();
    private Application application;
    private TKUAC25Recorder uac25Recorder;
    /**
     * Volatile because the SDK handler task writes these fields while other threads read them.
     */
    private volatile String advertisingId = "";
    private volatile boolean limitAdTrackingEnabled = false;

    /**
     * Binds one provider track method and its arguments, so dispatch can apply it to each provider
     * and recorder pair. The recorder is null for auto-record calls.
     */
    private interface ProviderCall {
        boolean track(TKProvider provider, TKEventRecorderModel recorder);
    }

    public static TKManager getInstance() {
        return getOrCreateModuleByType(ModuleType.ZENTracking, TKManager.class);
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENTracking;
    }

    @Override
    public void initOnApplicationCreated(Application application) {
        super.initOnApplicationCreated(application);
        this.application = application;
        // The reset runs under the lock so that a second init starts from no providers. Old
        // providers are unregistered from EventBus so they stop receiving messages. Provider
        // creation below runs outside the lock.
        synchronized (this) {
            for (TKProvider old : providers.values()) {
                if (EventBus.getDefault().isRegistered(old)) {
                    EventBus.getDefault().unregister(old);
                }
            }
            providers.clear();
            models.clear();
            eventDispatcher = new TKEventDispatcher();
        }
        // Each class needs a public no-argument constructor. A provider joins only when
        // initWithModel returns true. An exception in one provider is logged and the loop goes on
        // to the next.
        for (TKProviderModel model : loadProviderModels()) {
            models.put(model.provider, model);
            String className = PROVIDER_CLASSES.get(model.provider);
            if (className == null) {
                LogTool.w(TAG, "No tracking provider class for %s, skipped.", model.provider);
                continue;
            }
            try {
                TKProvider provider = (TKProvider) Class.forName(className).newInstance();
                if (provider.initWithModel(application, model)) {
                    registerProvider(provider);
                }
            } catch (Exception e) {
                LogTool.e(TAG, "Create tracking provider %s failed: %s", model.provider, e.toString());
            }
        }
        // Registered on every init, and last. registerProvider hands it the config section of its
        // name if it has no model yet.
        registerProvider(new TKProviderSdkHTTP());
        // greenrobot EventBus throws when a subscriber registers twice, so a second init must
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        uac25Recorder = new TKUAC25Recorder(application);
        uac25Recorder.initRecorder();
        // On the SDK thread, so the modules started after this one see the id.
        ZenApp.INSTANCE.getSDKHandler().post(this::loadAdvertisingId);
        LogTool.i(TAG, "TKManager started with providers %s", providers.keySet().toString());
    }

    @Override
    public void initOnActivityCreated(Activity activity) {
        super.initOnActivityCreated(activity);
        // Runs on every activity creation. Each profile trigger becomes an event without params,
        // which trackSDKEvent turns into an empty JsonObject. Triggers marked only_once go through
        // trackOnlyOnceEvent instead.
        getExecutorService().submit(() -> {
            TKUserProfileReader.TKUserProfile profile = new TKUserProfileReader(application).loadUserProfile();
            if (profile == null || !profile.isValid() || profile.events == null) {
                return;
            }
            for (TKUserProfileReader.TKEventTrigger trigger : profile.events) {
                TKSDKEvent event = new TKSDKEvent();
                event.name = trigger.event_name;
                eventDispatcher.trackSDKEvent(event, trigger.only_once);
            }
        });
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Iterates a snapshot taken under the lock, so a provider registered meanwhile does not
        // disturb the loop.
        for (TKProvider provider : providerList()) {
            provider.onNewIntent(activity, intent);
        }
    }

    /**
     * The "providers" of the SDK config's tracking section, else of tracking_config.json.
     */
    private List<TKProviderModel> loadProviderModels() {
        // The SDK config's tracking section is used only if it has "providers"; otherwise the file
        // is read. If neither has the key, the list is empty and only sdkHTTP is registered.
        JsonObject config = ZenConfigManager.getInstance().getConfig(ModuleType.ZENTracking);
        if (config == null || !config.has("providers")) {
            config = ZenConfigManager.loadConfigFromFile("tracking_config.json");
        }
        List<TKProviderModel> list = new ArrayList<>();
        if (config != null && config.has("providers")) {
            Gson gson = new Gson();
            // Gson maps each array element onto TKProviderModel by field name.
            config.getAsJsonArray("providers").forEach(element -> list.add(gson.fromJson(element, TKProviderModel.class)));
        }
        return list;
    }

    private void loadAdvertisingId() {
        try {
            // This call blocks on Google Play services. On any failure the id and the limit flag
            // keep their previous values.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
            // A null id is stored as "", so readers never see null.
            advertisingId = info.getId() == null ? "" : info.getId();
            limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
            ZenRuntimeProperties.setGpsAdid(advertisingId);
        } catch (Exception e) {
            LogTool.w(TAG, "No advertising id: %s", e.toString());
        }
    }

    public boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    public ExecutorService getExecutorService() {
        return ZenApp.INSTANCE.getExecutorService();
    }

    /**
     * A caller that holds this result across a re-init keeps the replaced instance and its old
     * recorders.
     */
    public TKEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getIsLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    /**
     * Returns null when no provider is registered under the name.
     */
    public synchronized TKProvider getProvider(String name) {
        return providers.get(name);
    }

    /**
     * One provider per name: a provider registered again under the same name replaces the old one.
     */
    public void registerProvider(TKProvider provider) {
        synchronized (this) {
            // Registering only puts the provider in the map. The replaced provider is dropped from
            // EventBus, unless the same object was registered again.
            TKProvider old = providers.put(provider.getProviderName(), provider);
            if (old != null && old != provider && EventBus.getDefault().isRegistered(old)) {
                EventBus.getDefault().unregister(old);
            }
        }
        // Runs outside the lock, and only after initOnApplicationCreated has set application. The
        // result of initWithModel is not checked here.
        if (provider.model == null && models.containsKey(provider.getProviderName()) && application != null) {
            provider.initWithModel(application, models.get(provider.getProviderName()));
        }
        // The dispatcher matches recorders by provider name. Recorders that a replaced provider of
        // the same name registered therefore still apply, next to the new ones.
        provider.onRegisterEventRecorders(eventDispatcher);
    }

    private synchronized List<TKProvider> providerList() {
        return new ArrayList<>(providers.values());
    }

    /**
     * Example: Adjust has two recorders for the event, Firebase has none but auto-records, and
     * sdkHTTP has none and does not auto-record. Adjust is then called twice, Firebase once with
     * null, and sdkHTTP not at all.
     */
    private void dispatch(String eventName, ProviderCall call) {
        for (TKProvider provider : providerList()) {
            List<TKEventRecorderModel> recorders = eventDispatcher.getRecorders(eventName, provider.getProviderName());
            if (recorders.isEmpty()) {
                if (provider.model != null && provider.model.isAutoRecord) {
                    call.track(provider, null);
                }
                continue;
            }
            for (TKEventRecorderModel recorder : recorders) {
                call.track(provider, recorder);
            }
        }
    }

    /**
     * Each standard method passes its own arguments in a lambda. Which providers receive the call
     * is left to dispatch.
     */
    public void trackStandardPurchase(float revenue, String currency, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_PURCHASE, (p, r) -> p.trackStandardPurchase(r, revenue, currency, param));
    }

    public void trackStandardLevelAchieved(int level, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED, (p, r) -> p.trackStandardLevelAchieved(r, level, param));
    }

    public void trackStandardLevelEnd(int level, boolean success, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_END, (p, r) -> p.trackStandardLevelEnd(r, level, success, param));
    }

    public void trackStandardAdImpression(String adType, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION, (p, r) -> p.trackStandardAdImpression(r, adType, param));
    }

    public void trackStandardAdClick(String adType, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_AD_CLICK, (p, r) -> p.trackStandardAdClick(r, adType, param));
    }

    public void trackStandardTutorialBegin(String contentId, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN, (p, r) -> p.trackStandardTutorialBegin(r, contentId, param));
    }

    public void trackStandardTutorialComplete(String contentId, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE, (p, r) -> p.trackStandardTutorialComplete(r, contentId, param));
    }

    public void trackStandardUnlockAchievement(String achievementId, JsonObject param) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT, (p, r) -> p.trackStandardUnlockAchievement(r, achievementId, param));
    }

    /**
     * The ad-play and registration names go to the providers' standard events of that name.
     */
    public void trackEvent(String eventName, JsonObject param) {
        // A Java switch on a String throws on null, so eventName must not be null.
        switch (eventName) {
            case TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IV_PLAY:
                dispatch(eventName, (p, r) -> p.trackStandardAdIvPlay(r, param));
                break;
            case TKConstants.ZENTRACKING_EVENT_STANDARD_AD_RV_PLAY:
                dispatch(eventName, (p, r) -> p.trackStandardAdRvPlay(r, param));
                break;
            case TKConstants.ZENTRACKING_EVENT_STANDARD_COMPLETE_REGISTRATION:
                // The method comes from param as a string, or "" when the key or param is missing.
                String method = param != null && param.has(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REGISTRATION_METHOD)
                        ? param.get(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REGISTRATION_METHOD).getAsString() : "";
                dispatch(eventName, (p, r) -> p.trackStandardCompleteRegistration(r, method, param));
                break;
            default:
                // Other names are wrapped in a TKEvent. TKProvider's default trackEvent(model,
                // TKEvent) unpacks it into name and params.
                dispatch(eventName, (p, r) -> p.trackEvent(r, new TKEvent(eventName, param)));
        }
    }

    /**
     * Tracks the event the first time it is sent on this install; later sends are dropped.
     */
    public void trackOnlyOnceEvent(String eventName, JsonObject param) {
        // application is set only by initOnApplicationCreated, which must have run first.
        SharedPreferences preferences = application.getSharedPreferences(TKConstants.ZENTRACKING_PREF, Context.MODE_PRIVATE);
        // The check and the flag write form one step under the lock, so two concurrent sends of
        // one name cannot both pass. commit writes synchronously, and the flag is set before the
        // event is tracked.
        synchronized (this) {
            if (preferences.getBoolean(ONLY_ONCE_PREFIX + eventName, false)) {
                LogTool.d(TAG, "trackOnlyOnceEvent: %s was tracked before, skipped.", eventName);
                return;
            }
            preferences.edit().putBoolean(ONLY_ONCE_PREFIX + eventName, true).commit();
        }
        trackEvent(eventName, param);
    }

    /**
     * Sends the event to the named provider only, with the recorder it registered for it if any.
     */
    public void trackEventByProvider(String providerName, TKEvent event) {
        // A null event throws, because event.name is read below and in the log.
        TKProvider provider = getProvider(providerName);
        if (provider == null) {
            LogTool.d(TAG, "trackEventByProvider: no provider %s for %s", providerName, event.name);
            return;
        }
        List<TKEventRecorderModel> recorders = eventDispatcher.getRecorders(event.name, providerName);
        // Only the first recorder is used. isAutoRecord is not consulted, so the named provider
        // gets the event either way.
        provider.trackEvent(recorders.isEmpty() ? null : recorders.get(0), event);
    }

    public Collection<String> getAllRegisteredEventNames() {
        return eventDispatcher.getEventNames();
    }

    public boolean hasRegisteredEventName(String eventName) {
        // Copies all names on every call, then scans them linearly.
        return eventDispatcher.getEventNames().contains(eventName);
    }

    /**
     * Asks the server for the events it keeps for the user and tracks them.
     */
    public void sendUserActEventsByUserId(String userId) {
        // Runs the server request on the executor. The events are tracked as ordinary events,
        // never through the once-only path.
        getExecutorService().submit(() -> {
            TKUserActEventsReader.TKUserActEventsResponse response = new TKUserActEventsReader(application).loadUserActEvents(userId);
            if (response == null || !response.isValid() || response.events == null) {
                LogTool.w(TAG, "No user act events for %s", userId);
                return;
            }
            for (TKSDKEvent event : response.events) {
                eventDispatcher.trackSDKEvent(event, false);
            }
        });
    }

    /**
     * EventBus delivers subclass events by default, so AdRevenuePaidMessage reaches this handler
     * as well.
     */
    @Subscribe
    public void onAdRevenuePaid(AdRevenuePaidBase message) {
        // Revenue that arrives before initOnApplicationCreated creates the recorder is dropped.
        if (uac25Recorder != null) {
            uac25Recorder.updateUserAdRevenue(message.getRevenue());
        }
    }

    @Override
    public void showDebugView(Activity activity) {
        List<ListItem> items = new ArrayList<>();
        items.add(new SectionItem("Providers"));
        for (TKProvider provider : providerList()) {
            String title = provider.getProviderName() + " " + provider.getSDKVersion();
            // A provider with its own debug view gets a button; the others show their class name.
            if (provider.hasDebugView()) {
                items.add(new ButtonItem(title, "Open", v -> provider.showDebugView(v.getContext())));
            } else {
                items.add(new BasicInfoItem(title, provider.getClass().getName()));
            }
        }
        items.add(new SectionItem("Runtime"));
        items.add(new BasicInfoItem("User id", ZenRuntimeProperties.getUserId()));
        items.add(new BasicInfoItem("Adjust id", ZenRuntimeProperties.getAdjustId()));
        items.add(new BasicInfoItem("Advertising id", advertisingId));
        items.add(new BasicInfoItem("Registered events", getAllRegisteredEventNames().toString()));
        if (uac25Recorder != null) {
            items.addAll(uac25Recorder.getDebugItems());
        }
        ZenCommonListActivity.startCommonListActivity(items, "Tracking", activity);
    }
}

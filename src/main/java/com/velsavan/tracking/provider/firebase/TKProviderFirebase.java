/*
 * Reports analytics to Firebase for the tracking layer. initWithModel accepts only a model whose
 * provider is "firebase". It then obtains FirebaseAnalytics if none was injected, opens the
 * "tk_firebase" preferences, sets two revenue thresholds and registers with EventBus. From then
 * on, each ad revenue message adds its revenue to a running total per threshold, stored in
 * preferences, and logs that threshold's event once the total reaches it. The standard track
 * methods copy JSON params into a Bundle, add their own keys and log a Firebase event. They return
 * true on success and false on a missing model, a level mismatch or any exception.
 */
package com.velsavan.tracking.provider.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.util.ZenSharedPreferences;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.message.AdRevenuePaidBase;
import com.velsavan.tracking.message.AdRevenuePaidDetailMessage;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.utils.JsonObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TKProviderFirebase extends TKProvider {
    private static final String TAG = "tortanix";
    /**
     * Holds one accumulated revenue value per threshold key. Values persist across launches until
     * a threshold fires and the value is reset.
     */
    ZenSharedPreferences firebaseTKConfig;
    FirebaseAnalytics analytics;
    /**
     * Maps each revenue event name to the threshold that triggers it. It is null until
     * initWithModel succeeds, so the debug view and revenue handler depend on init running first.
     */
    Map<String, Double> recorderConfigs;

    public TKProviderFirebase() {
        super();
    }

    /**
     * Lets a caller supply the FirebaseAnalytics instance; initWithModel keeps it and only fetches
     * the default instance when this is null.
     */
    public TKProviderFirebase(FirebaseAnalytics firebaseAnalytics) {
        analytics = firebaseAnalytics;
    }

    @Override
    public boolean initWithModel(Context context, TKProviderModel model) {
        // Rejects the model before touching any state. A failed init leaves analytics, preferences
        // and thresholds unset and the object unregistered from EventBus.
        if (model == null || model.provider == null || !model.provider.equals("firebase")) {
            LogTool.e(TAG, "TKProviderFirebase initWithModel failed.");

            return false;
        }

        super.initWithModel(context, model);

        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        firebaseTKConfig = new ZenSharedPreferences(context.getSharedPreferences("tk_firebase", Context.MODE_PRIVATE));
        recorderConfigs = new HashMap<>();
        // Keys are the two event names. For example, Total_Ads_Revenue_01 fires once at least 0.1
        // of revenue has built up, and Total_Ads_Revenue_001 fires at 0.01.
        recorderConfigs.put(TAICHI_ADS_REVENUE_01, 0.1);
        recorderConfigs.put(TAICHI_ADS_REVENUE_001, 0.01);
        // Registration comes last, after the preferences and thresholds that onAdRevenuePaid reads
        // are in place.
        EventBus.getDefault().register(this);

        return true;
    }

    /**
     * Lists each threshold key with its stored total over its threshold, formatted with Locale.US
     * so decimals always use a dot.
     */
    protected List<ListItem> buildDebugInfo() {
        List<ListItem> listItems = new ArrayList<>();

        String className = this.getClass().getName();
        listItems.add(new BasicInfoItem("Class name", className, BasicInfoItem.BasicInfoStyle.SubTitle));
        listItems.add(new BasicInfoItem("UAC 3.0 Taichi events enabled.", "Accumulate to threshold to send the event.", BasicInfoItem.BasicInfoStyle.SubTitle));

        for (Map.Entry<String, Double> entry : recorderConfigs.entrySet()) {
            double accumulatedValue = firebaseTKConfig.getDouble(entry.getKey(), 0.0);
            listItems.add(new BasicInfoItem(entry.getKey(), String.format(Locale.US, "%f / %f", accumulatedValue, entry.getValue())));
        }

        return listItems;
    }

    @Override
    public void showDebugView(Context context) {
        List<ListItem> listItems = buildDebugInfo();
        ZenCommonListActivity.startCommonListActivity(listItems, "UAC 3.0 firebase events", context);
    }

    @Subscribe
    public void onAdRevenuePaid(AdRevenuePaidBase message) {
        // Each threshold keeps its own total. For example, with stored totals 0.095 and 0.004 and
        // a message of 0.008, both reach their thresholds (0.103 against 0.1, and 0.012 against
        // 0.01). Both events fire with those totals and both stored values reset to 0.0, so any
        // amount above the threshold is not carried over.
        for (Map.Entry<String, Double> entry : recorderConfigs.entrySet()) {
            double accumulatedValue = firebaseTKConfig.getDouble(entry.getKey(), 0.0);
            accumulatedValue += message.getRevenue();

            ZenSharedPreferences.Editor editor = firebaseTKConfig.edit();

            if (accumulatedValue >= entry.getValue()) {
                trackAdRevenueEvent(entry.getKey(), accumulatedValue);
                editor.putDouble(entry.getKey(), 0.0);
            } else {
                editor.putDouble(entry.getKey(), accumulatedValue);
            }

            // Commits each key right after it changes, so a total is saved even if a later
            // iteration fails.
            editor.commit();
        }

        // Only detailed messages also produce a per-impression event; the base message type feeds
        // only the accumulated totals.
        if (message instanceof AdRevenuePaidDetailMessage) {
            trackAdImpressionEvent((AdRevenuePaidDetailMessage) message);
        }
    }

    /**
     * Sends the full accumulated total as "value" in USD, not the threshold amount.
     */
    private void trackAdRevenueEvent(String event, double value) {
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putString("currency", "USD");

        analytics.logEvent(event, params);

        LogTool.d(TAG, "trackAdRevenueEvent: %s revenue: %f", event, value);
    }

    /**
     * Maps the message fields onto Firebase's ad_impression parameter names, with this single
     * message's revenue as the value.
     */
    private void trackAdImpressionEvent(AdRevenuePaidDetailMessage message) {
        Bundle params = new Bundle();
        params.putString("ad_platform", message.getAdPlatform());
        params.putString("ad_source", message.getNetworkName());
        params.putString("ad_format", message.getFormat());
        params.putString("ad_unit_name", message.getAdUnitIdentifier());
        params.putDouble("value", message.getRevenue());
        params.putString("currency", "USD");

        analytics.logEvent("ad_impression", params);

        LogTool.d(TAG, "trackAdImpressionEvent: %s revenue: %f", message, message.getRevenue());
    }

    @Override
    public String getProviderName() {
        return "firebase";
    }

    @Override
    public String getSDKVersion() {
        return "22.0.1";
    }

    /**
     * Adds a recorder for "complete_registration" under this provider's name, on top of whatever
     * the superclass registers.
     */
    public void onRegisterEventRecorders(TKEventDispatcher eventDispatcher) {
        super.onRegisterEventRecorders(eventDispatcher);
        eventDispatcher.registerEventModelWithRecorder("complete_registration", new TKEventRecorderModel(getProviderName()));
    }

    @Override
    public boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, JsonObject params) {
        if (model == null) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardLevelAchieved: failed for no valid model");
            return false;
        }

        // The event is sent only when the requested level equals the level set on the model. For
        // example, model.level 5 with level 3 returns false without logging.
        if (model.level != level) {
            LogTool.d(TAG, "ZENTKProviderFirebase.trackStandardLevelAchieved: skip level: %d , for model.level(%d) not match", level, model.level);
            return false;
        }

        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            // "level" is put after the copied params, so it replaces any "level" key that came
            // from params.
            parameters.putInt("level", level);
            analytics.logEvent("level_up", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardLevelAchieved failed with exception: " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public boolean trackStandardLevelEnd(TKEventRecorderModel model, int level, boolean success, JsonObject params) {
        if (model == null) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardLevelEnd: failed for no valid model");
            return false;
        }

        if (model.level != level) {
            LogTool.d(TAG, "ZENTKProviderFirebase.trackStandardLevelEnd: skip level: %d , for model.level(%d) not match", level, model.level);
            return false;
        }

        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            parameters.putInt("level", level);
            // Firebase receives success as an int: 1 for true, 0 for false.
            parameters.putInt("success", success ? 1 : 0);
            analytics.logEvent("level_end", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardLevelEnd failed with exception: " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public boolean trackStandardTutorialBegin(TKEventRecorderModel model, String contentId, JsonObject params) {
        // These tutorial, achievement and registration methods never read the model, so a null
        // model does not stop the event.
        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            parameters.putString("contentId", contentId);
            analytics.logEvent("tutorial_begin", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardTutorialBegin failed with exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean trackStandardTutorialComplete(TKEventRecorderModel model, String contentId, JsonObject params) {
        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            parameters.putString("contentId", contentId);
            analytics.logEvent("tutorial_complete", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardTutorialComplete failed with exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String achievementId, JsonObject params) {
        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            parameters.putString("achievement_id", achievementId);
            analytics.logEvent("unlock_achievement", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardUnlockAchievement failed with exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean trackStandardCompleteRegistration(TKEventRecorderModel model, String method, JsonObject params) {
        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);
            parameters.putString("method", method);
            // Registration is reported under Firebase's "sign_up" name, with the method passed as
            // a parameter.
            analytics.logEvent("sign_up", parameters);
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackStandardCompleteRegistration failed with exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean trackStandardAdIvPlay(TKEventRecorderModel model, JsonObject params) {
        if (model == null) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardAdIvPlay: failed for no valid model");
            return false;
        }

        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);

            // The Firebase event name comes from the model's eventToken, not a fixed string.
            analytics.logEvent(model.eventToken, parameters);

            LogTool.d(TAG, "ZENTKProviderFirebase.trackStandardAdIvPlay[%s] %s %s", getCurrentLogId(), model.eventToken, params.toString());
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardAdIvPlay failed with exception: " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public boolean trackStandardAdRvPlay(TKEventRecorderModel model, JsonObject params) {
        if (model == null) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardAdRvPlay: failed for no valid model");
            return false;
        }

        try {
            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);

            // Follows the same flow as the interstitial method, with the event name again taken
            // from model.eventToken.
            analytics.logEvent(model.eventToken, parameters);

            LogTool.d(TAG, "ZENTKProviderFirebase.trackStandardAdRvPlay[%s] %s %s", getCurrentLogId(), model.eventToken, params.toString());
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "ZENTKProviderFirebase.trackStandardAdRvPlay failed with exception: " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel model, String event, JsonObject params) {
        try {
            // Custom events are sent with a "z_" prefix
            if (!event.startsWith("z_")) {
                event = "z_" + event;
            }

            Bundle parameters = new Bundle();
            JsonObjectUtils.toBundle(params, parameters);

            analytics.logEvent(event, parameters);
            LogTool.d(TAG, "trackEvent[%s] %s %s", getCurrentLogId(), event, params.toString());
            return true;
        } catch (Exception e) {
            LogTool.e(TAG, "trackEvent failed with exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean hasDebugView() {
        return true;
    }

    /**
     * These names are both the Firebase event names and the preference keys that hold their
     * running totals.
     */
    public static final String TAICHI_ADS_REVENUE_001 = "Total_Ads_Revenue_001";
    public static final String TAICHI_ADS_REVENUE_01 = "Total_Ads_Revenue_01";
}

/*
 * Static facade over the tracking layer that takes plain String and number parameters. User and
 * device ids are read and written through ZenRuntimeProperties. Each tracking call goes to the
 * TKManager singleton after its param string is turned into a JSON object. Event-name queries are
 * forwarded too, with the registered names returned as a String array.
 */
package com.velsavan.tracking.wrapper;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.tracking.manager.TKManager;

public class TKWrapper {

    public static void setUserId(String userId) {
        ZenRuntimeProperties.setUserId(userId);
    }

    public static String getUserId() {
        return ZenRuntimeProperties.getUserId();
    }

    public static String getAdjustId() {
        return ZenRuntimeProperties.getAdjustId();
    }
    public static String getGpsAdid() {
        return ZenRuntimeProperties.getGpsAdid();
    }

    public static void showDebugView(Activity activity) {
        TKManager.getInstance().showDebugView(activity);
    }

    public static void sendUserActEventsByUserId(String userId) {
        TKManager.getInstance().sendUserActEventsByUserId(userId);
    }

    /**
     * Parses param as a JSON object. If that fails, for malformed text or for valid JSON that is
     * not an object such as [1], the raw text is kept under paramInvalidJson. For example, param
     * abc becomes {"paramInvalidJson":"abc"}.
     */
    private static JsonObject getJsonObjectParam(String param) {
        JsonObject paramJO;
        try {
            paramJO = JsonParser.parseString(param).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            paramJO = new JsonObject();
            paramJO.addProperty("paramInvalidJson", param);
            return paramJO;
        }
        return paramJO;
    }

    /**
     * Each tracking method passes its typed arguments through unchanged and only converts param,
     * so an unparsable param does not throw here and the call still reaches TKManager.
     */
    public static void trackStandardPurchase(float value, String currency, String param) {
        TKManager.getInstance().trackStandardPurchase(value, currency, getJsonObjectParam(param));
    }

    public static void trackStandardLevelAchieved(int level, String param) {
        TKManager.getInstance().trackStandardLevelAchieved(level, getJsonObjectParam(param));
    }

    public static void trackStandardLevelEnd(int level, boolean isWin, String param) {
        TKManager.getInstance().trackStandardLevelEnd(level, isWin, getJsonObjectParam(param));
    }

    public static void trackStandardAdImpression(String placementId, String param) {
        TKManager.getInstance().trackStandardAdImpression(placementId, getJsonObjectParam(param));
    }

    public static void trackStandardAdClick(String placementId, String param) {
        TKManager.getInstance().trackStandardAdClick(placementId, getJsonObjectParam(param));
    }

    public static void trackStandardTutorialBegin(String name, String param) {
        TKManager.getInstance().trackStandardTutorialBegin(name, getJsonObjectParam(param));
    }

    public static void trackStandardTutorialComplete(String name, String param) {
        TKManager.getInstance().trackStandardTutorialComplete(name, getJsonObjectParam(param));
    }

    public static void trackStandardUnlockAchievement(String name, String param) {
        TKManager.getInstance().trackStandardUnlockAchievement(name, getJsonObjectParam(param));
    }

    public static void trackEvent(String name, String param) {
        TKManager.getInstance().trackEvent(name, getJsonObjectParam(param));
    }

    public static void trackOnlyOnceEvent(String name, String param) {
        TKManager.getInstance().trackOnlyOnceEvent(name, getJsonObjectParam(param));
    }

    public static String[] getAllRegisteredEventNames() {
        // toArray(new String[0]) lets the collection allocate an array of the right size; an empty
        // collection gives an empty array.
        return TKManager.getInstance().getAllRegisteredEventNames().toArray(new String[0]);
    }

    public static boolean hasRegisteredEventName(String name) {
        return TKManager.getInstance().hasRegisteredEventName(name);
    }

}

/*
 * Models the server's LTV statistic as Gson maps it from JSON, with static helpers to fetch it and
 * to cache it. The fetch posts packageName, userId and adjustId as JSON and parses the reply into
 * this class. The cache keeps one whole response, stored as JSON under a single SharedPreferences
 * key. Save, load and clear all act on that key.
 */
package com.velsavan.tracking.manager.userltv;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server's LTV statistic for yesterday: the revenue thresholds that trigger events today.
 */
public class TKUserLTVStatisticResponse {
    private static final String PREFS = "tk_user_ltv_statistic";
    private static final String KEY_RESPONSE = "response";

    public String err_code;
    public long server_time;
    /**
     * The field names must match the JSON keys, because Gson binds them by name.
     */
    public List<TKUserLTVRecord> previous_oneday_ad_ltv;

    /**
     * Converts server_time from seconds to milliseconds. For example, 86400 gives a Date one day
     * after the epoch.
     */
    public Date getDateByServerUnixTime() {
        return new Date(server_time * 1000);
    }

    public static TKUserLTVStatisticResponse getUserLTVStatisticResponse(Context context, String url) {
        JsonObject request = new JsonObject();
        request.addProperty("packageName", context.getPackageName());
        request.addProperty("userId", ZenRuntimeProperties.getUserId());
        request.addProperty("adjustId", ZenRuntimeProperties.getAdjustId());
        String response = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, request.toString(), url);
        // A null response yields null. A body that is not valid JSON makes Gson throw instead.
        return response == null ? null : new Gson().fromJson(response, TKUserLTVStatisticResponse.class);
    }

    /**
     * Returns null when nothing has been cached.
     */
    public static TKUserLTVStatisticResponse loadUserLTVStatisticResponseFromCache(Context context) {
        String cached = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RESPONSE, null);
        return cached == null ? null : new Gson().fromJson(cached, TKUserLTVStatisticResponse.class);
    }

    /**
     * Uses commit, so the write is synchronous and the return value tells whether it was stored.
     */
    public static boolean saveUserLTVStatisticResponseToCache(Context context, TKUserLTVStatisticResponse response) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_RESPONSE, new Gson().toJson(response)).commit();
    }

    public static boolean clearCache(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_RESPONSE).commit();
    }

    public List<ListItem> getDebugProperties() {
        List<ListItem> items = new ArrayList<>();
        // String.valueOf turns a missing err_code or event into "null" instead of throwing.
        items.add(new BasicInfoItem("err_code", String.valueOf(err_code)));
        items.add(new BasicInfoItem("server time", String.valueOf(getDateByServerUnixTime())));
        if (previous_oneday_ad_ltv != null) {
            for (TKUserLTVRecord record : previous_oneday_ad_ltv) {
                items.add(new BasicInfoItem(String.valueOf(record.event), "threshold " + record.revenue_threshold));
            }
        }
        return items;
    }
}

/*
 * Fetches user action events from the tracking backend and turns the reply into a
 * TKUserActEventsResponse. Both entry points follow the same path: build a JSON body with the
 * package name and a fixed sdkVersion string, post it through ZenHTTP, parse the reply as a JSON
 * object, then map it with Gson. The normal load also sends a user id and the adjust id, while the
 * debug load sends only the package and version to an admin path. Callers get null when nothing is
 * sent or the reply is null or empty, and should then check isValid().
 */
package com.velsavan.tracking.manager.useract;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;
import com.velsavan.tracking.manager.protocol.TKSDKEvent;

import java.util.ArrayList;

public class TKUserActEventsReader {
    private static boolean isSent = false;
    Context context = null;

    public TKUserActEventsReader(Context context) {
        this.context = context;
    }

    /**
     * The path is joined directly onto the base URL, so the base is expected to end with a
     * separator.
     */
    private String getUserActEventsUrl() {
        return TKNetworkUtils.getBaseUrl() + "get_user_act_event";
    }

    private String getDebugUserActEventsUrl() {
        return TKNetworkUtils.getBaseUrl() + "admin/get_debug_act_event";
    }

    /**
     * Gson fills err_code and events by matching JSON keys to these field names, so renaming a
     * field breaks the mapping.
     */
    public static class TKUserActEventsResponse {
        public String err_code;
        public ArrayList<TKSDKEvent> events;

        /**
         * Only an exact, case-sensitive "OK" counts as valid. A missing err_code leaves the field
         * null, which gives false.
         */
        public boolean isValid() {
            if (err_code != null && err_code.equals("OK")) {
                return true;
            }
            return false;
        }

        public static TKUserActEventsResponse fromJson(JsonObject json) {
            Gson gson = new Gson();
            return gson.fromJson(json, TKUserActEventsResponse.class);
        }

        public String toString() {
            return "TKUserProfile{" +
                    "err_code='" + err_code + '\'' +
                    ", events=" + events +
                    '}';
        }
    }

    /**
     * Sends no user identity, only the package name and SDK version. Its URL is rebuilt for the
     * error log, so the logged address is the one that was called.
     */
    public TKUserActEventsResponse loadUserActDebugEvents() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packageName", context.getPackageName());
        jsonObject.addProperty("sdkVersion", "7.1.15.8");

        String resp = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(
                null,
                jsonObject.toString(),
                getDebugUserActEventsUrl()
        );

        // Both a null and an empty reply are treated as a failed request and return null, so
        // callers cannot tell these cases apart.
        if (resp == null || resp.length() == 0) {
            LogTool.e("tortanix", "Failed to get resp from server: " + getDebugUserActEventsUrl());
            return null;
        }

        JsonParser parser = new JsonParser();
        // Malformed text, or a JSON value that is not an object, throws from here. Nothing in this
        // method catches it, so the exception reaches the caller.
        JsonObject respObject = parser.parse(resp).getAsJsonObject();
        return TKUserActEventsResponse.fromJson(respObject);
    }

    public TKUserActEventsResponse loadUserActEvents(String userId) {
        // Returns before any request is made when userId is null or empty. The adjust id is not
        // checked and is sent as it is.
        if (userId == null || userId.length() == 0) {
            LogTool.w("tortanix", "userId is not ready, skip load userprofile.");
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packageName", context.getPackageName());
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("adjustId", ZenRuntimeProperties.getAdjustId());
        jsonObject.addProperty("sdkVersion", "7.1.15.8");

        String resp = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(
                null,
                jsonObject.toString(),
                getUserActEventsUrl()
        );

        if (resp == null || resp.length() == 0) {
            LogTool.e("tortanix", "Failed to get resp from server: " + getUserActEventsUrl());
            return null;
        }

        JsonParser parser = new JsonParser();
        JsonObject respObject = parser.parse(resp).getAsJsonObject();
        return TKUserActEventsResponse.fromJson(respObject);
    }
}

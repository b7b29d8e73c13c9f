/*
 * Requests the current user's profile from the tracking backend and maps the reply into
 * TKUserProfile, which carries a payback flag and a list of event triggers, each a name plus an
 * only_once flag. loadUserProfile reads the user id and adjust id from ZenRuntimeProperties, posts
 * them with the package name, platform and SDK version, then parses the reply with Gson. It
 * returns null when both ids are empty or when the reply is null or empty. Otherwise it returns
 * the parsed profile, which callers still check with isValid().
 */
package com.velsavan.tracking.manager.userprofile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;

import java.util.List;

public class TKUserProfileReader {
    private static boolean isSent = false;
    Context context = null;

    public TKUserProfileReader(Context context) {
        this.context = context;
    }

    private String getUserProfileUrl() {
        return TKNetworkUtils.getBaseUrl() + "get_user_profile";
    }

    /**
     * One trigger entry from the profile reply; Gson fills event_name and only_once by matching
     * field names.
     */
    public static class TKEventTrigger {
        public String event_name;
        public boolean only_once;
    }

    public static class TKUserProfile {
        public String err_code;
        public boolean payback;
        public List<TKEventTrigger> events;

        /**
         * True only for an exact "OK"; a null err_code gives false.
         */
        public boolean isValid() {
            if (err_code != null && err_code.equals("OK")) {
                return true;
            }
            return false;
        }

        public static TKUserProfile fromJson(JsonObject json) {
            Gson gson = new Gson();
            return gson.fromJson(json, TKUserProfile.class);
        }

        public String toString() {
            return "TKUserProfile{" +
                    "err_code='" + err_code + '\'' +
                    ", payback=" + payback +
                    ", events=" + events +
                    '}';
        }
    }

    public TKUserProfile loadUserProfile() {
        String userId = ZenRuntimeProperties.getUserId();
        String adjustId = ZenRuntimeProperties.getAdjustId();

        // Skips only when both ids are empty. For example, userId "" with adjustId "abc" still
        // sends the request, with userId as an empty string. Calling length() here assumes both
        // getters return non-null strings.
        if (userId.length() == 0 && adjustId.length() == 0) {
            LogTool.w("tortanix", "None of userId or adjustId is ready, skip load userprofile.");
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packageName", context.getPackageName());
        jsonObject.addProperty("platform", "android");
        // The ids are read again from ZenRuntimeProperties instead of using the locals checked
        // above.
        jsonObject.addProperty("userId", ZenRuntimeProperties.getUserId());
        jsonObject.addProperty("adjustId", ZenRuntimeProperties.getAdjustId());
        jsonObject.addProperty("sdkVersion", "7.1.15.8");

        String resp = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(
                null,
                jsonObject.toString(),
                getUserProfileUrl()
        );

        if (resp == null || resp.length() == 0) {
            LogTool.e("tortanix", "Failed to get resp from server: " + getUserProfileUrl());
            return null;
        }

        JsonParser parser = new JsonParser();
        // A reply that is not a JSON object throws here and is not caught in this method.
        JsonObject respObject = parser.parse(resp).getAsJsonObject();
        return TKUserProfile.fromJson(respObject);
    }
}

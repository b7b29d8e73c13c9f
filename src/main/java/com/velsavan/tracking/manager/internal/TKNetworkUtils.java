package com.velsavan.tracking.manager.internal;

import com.google.gson.JsonObject;
import com.velsavan.core.config.ZenConfigManager;

/**
 * The tracking server's base URL, from the SDK config's "server" section; it ends with '/'.
 */
public final class TKNetworkUtils {
    private TKNetworkUtils() {}

    public static String getBaseUrl() {
        JsonObject config = ZenConfigManager.getInstance().getSdkConfig();
        String url = "";
        if (config != null && config.has("server")) {
            JsonObject server = config.getAsJsonObject("server");
            if (server.has("tracking_base_url")) {
                url = server.get("tracking_base_url").getAsString();
            }
        }
        return url.endsWith("/") ? url : url + "/";
    }
}

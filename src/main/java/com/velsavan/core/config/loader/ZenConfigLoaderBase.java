package com.velsavan.core.config.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.ZenHTTP;

/**
 * Loads a config from a server off the calling thread and answers the listener.
 */
public class ZenConfigLoaderBase {
    public interface OnConfigLoadedListener {
        void onConfigLoaded(boolean success, JsonObject response, String failedReason);
    }

    /**
     * Posts the request to the URL and answers with the JSON object it returns.
     */
    protected void postConfigRequest(String url, JsonObject request, OnConfigLoadedListener listener) {
        ZenApp.INSTANCE.getExecutorService().submit(() -> {
            String response = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, request.toString(), url);
            JsonObject config = null;
            try {
                config = response == null ? null : JsonParser.parseString(response).getAsJsonObject();
            } catch (RuntimeException e) {
                config = null;
            }
            if (config == null) {
                listener.onConfigLoaded(false, null, "no valid config from " + url);
            } else {
                listener.onConfigLoaded(true, config, null);
            }
        });
    }
}

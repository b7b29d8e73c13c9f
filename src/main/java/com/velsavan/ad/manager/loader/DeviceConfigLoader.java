/*
 * RequestBuilder collects the package name, platform, OS level, device model, country and SDK
 * version, plus an optional channel and ids, into a JSON request. loadConfig posts that request to
 * the URL given at construction through the base loader's postConfigRequest, which passes the
 * reply to the listener.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.velsavan.core.ZenApp;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;

import java.util.Locale;

/**
 * Asks the ad config server for this device's config.
 */
public class DeviceConfigLoader extends ZenConfigLoaderBase {
    private final String apiUrl;

    public DeviceConfigLoader(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void loadConfig(JsonObject request, OnConfigLoadedListener listener) {
        postConfigRequest(apiUrl, request, listener);
    }

    /**
     * The device description the server chooses a config by.
     */
    public static class RequestBuilder {
        private final JsonObject request = new JsonObject();

        public RequestBuilder(Context context) {
            request.addProperty("packageName", context.getPackageName());
            request.addProperty("platform", "android");
            request.addProperty("osVersion", Build.VERSION.SDK_INT);
            request.addProperty("device", Build.MODEL);
            // The country comes from the default locale, and may be empty when the locale sets
            // none.
            request.addProperty("country", Locale.getDefault().getCountry());
            request.addProperty("sdkVersion", ZenApp.getSdkVersion());
        }

        public RequestBuilder setChannel(String channel) {
            // Each setter adds or replaces one property and returns the builder for chaining.
            request.addProperty("channel", channel);
            return this;
        }

        public RequestBuilder setAdjustId(String adjustId) {
            request.addProperty("adjustId", adjustId);
            return this;
        }

        public RequestBuilder setUserId(String userId) {
            request.addProperty("userId", userId);
            return this;
        }

        public RequestBuilder setAdvertisingId(String advertisingId) {
            request.addProperty("advertisingId", advertisingId);
            return this;
        }

        /**
         * build returns the builder's own object, so setters called after build still change it.
         */
        public JsonObject build() {
            return request;
        }
    }
}

package com.velsavan.core.message;

import com.google.gson.JsonObject;

/**
 * Posted sticky once the SDK config is loaded, so modules that register later still get it.
 */
public class SdkConfigLoadedEvent {
    private final JsonObject sdkConfig;

    public SdkConfigLoadedEvent(JsonObject sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public JsonObject getSdkConfig() {
        return sdkConfig;
    }
}

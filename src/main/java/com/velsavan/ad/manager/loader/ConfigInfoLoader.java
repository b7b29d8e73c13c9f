/*
 * loadConfig passes a config that is already held straight to the listener, synchronously: success
 * with the data, or failure with "no config data" when the data is null.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonObject;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;

/**
 * Loads a config that is already at hand.
 */
public class ConfigInfoLoader extends ZenConfigLoaderBase {
    public void loadConfig(JsonObject configData, OnConfigLoadedListener listener) {
        if (configData == null) {
            listener.onConfigLoaded(false, null, "no config data");
        } else {
            listener.onConfigLoaded(true, configData, null);
        }
    }
}

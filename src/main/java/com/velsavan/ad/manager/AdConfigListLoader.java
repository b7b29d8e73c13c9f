package com.velsavan.ad.manager;

import com.google.gson.JsonObject;

/**
 * A choice of ad config: the config data to load.
 */
public class AdConfigListLoader {
    public static class ConfigInfo {
        private final JsonObject configData;

        public ConfigInfo(JsonObject configData) {
            this.configData = configData;
        }

        public JsonObject getConfigData() {
            return configData;
        }
    }
}

package com.velsavan.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.modules.SDKModule;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK config (assets/sdk_config.json): one section per module, keyed by
 * SDKModule.getModuleKey, beside the server settings. Also reads the modules' own asset configs.
 */
public class ZenConfigManager {
    private static final String TAG = "ZenConfigManager";
    public static final String SDK_CONFIG_FILE = "sdk_config.json";
    public static final String DISABLE_LOAD_CONFIG_FROM_SERVER = "com.velsavan.get.config.disabled";

    private static final ZenConfigManager instance = new ZenConfigManager();

    private JsonObject sdkConfig;

    public static ZenConfigManager getInstance() {
        return instance;
    }

    public JsonObject loadSdkConfig() {
        sdkConfig = loadConfigFromFile(SDK_CONFIG_FILE);
        return sdkConfig;
    }

    public JsonObject getSdkConfig() {
        return sdkConfig;
    }

    /**
     * The module's section of the SDK config, or null when it has none.
     */
    public JsonObject getConfig(SDKModule.ModuleType type) {
        JsonObject config = sdkConfig;
        String key = SDKModule.getModuleKey(type);
        if (config == null || !config.has(key) || !config.get(key).isJsonObject()) {
            return null;
        }
        return config.getAsJsonObject(key);
    }

    /**
     * An asset's JSON object, or null when it is missing or not a JSON object.
     */
    public static JsonObject loadConfigFromFile(String assetName) {
        Context context = ZenApp.INSTANCE.getApplication();
        try (InputStream in = context.getAssets().open(assetName)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            LogTool.e(TAG, "Load config from %s failed: %s", assetName, e.toString());
            return null;
        }
    }

    /**
     * Reads a config as saveConfig stores it, plain JSON; null when it is not a JSON object.
     */
    public static JsonObject decryptConfig(String storedConfig) {
        try {
            JsonElement element = JsonParser.parseString(storedConfig);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            LogTool.e(TAG, "Stored config is not valid JSON: %s", e.toString());
            return null;
        }
    }

    /**
     * The manifest's meta-data com.velsavan.get.config.disabled; false when absent.
     */
    public boolean getDisableLoadConfigFromServer() {
        Context context = ZenApp.INSTANCE.getApplication();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(DISABLE_LOAD_CONFIG_FROM_SERVER, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

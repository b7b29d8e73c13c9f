/*
 * Wraps a caller's config listener so that a successful load is saved through
 * AdConfigManager.saveConfig before the caller hears of it. A failure is logged and passed on
 * unchanged, and a null callback is allowed.
 */
package com.velsavan.ad.manager;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;

public class ConfigUpdateListener implements ZenConfigLoaderBase.OnConfigLoadedListener {
    private final AdConfigManager configManager;
    private final ZenConfigLoaderBase.OnConfigLoadedListener callback;

    public ConfigUpdateListener(AdConfigManager manager, ZenConfigLoaderBase.OnConfigLoadedListener callback) {
        this.configManager = manager;
        this.callback = callback;
    }

    @Override
    public void onConfigLoaded(boolean success, JsonObject response, String failedReason) {
        // On failure nothing is saved, and the wrapped callback still receives the failure reason.
        if (!success) {
            LogTool.e("ZAD:AdConfigManager ->", "config load failed: %s", failedReason);
            if (callback != null) {
                callback.onConfigLoaded(success, response, failedReason);
            }
            return;
        }
        LogTool.i("ZAD:AdConfigManager ->", "ad config updated.");

        //update config info
        configManager.saveConfig(AdManager.getInstance().getActivity(), response.toString());

        // Saving before forwarding means the callback runs with the new config already stored.
        if (callback != null) {
            callback.onConfigLoaded(success, response, failedReason);
        }
    }
}

/*
 * init reads the social config from the config manager, or from social_config.json when that is
 * null or empty. It takes the config's "share_config" object, or an empty one, and reflectively
 * creates the provider class named there. The provider is initialised and given the current
 * listener before it is stored. Because these methods are synchronized, no other synchronized call
 * sees it half set up. A failed creation is logged and recorded in initResult, which
 * validateModule merges into the caller's result. Until a provider exists, queries answer false,
 * share calls go to fail, and the debug and activity-result calls do nothing.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.config.ZenConfigManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.social.global.GlobalShareProvider;

/**
 * Creates the share provider that the social config's "share_config" names (GlobalShareProvider
 * when it names none) and hands the share API on to it. A listener set before the provider exists
 * is given to it once it does.
 */
public class ShareManager {
    private static final String TAG = "ZSOCIAL:";

    private ShareProvider provider;
    private ShareListener shareListener;
    private JsonObject config;
    private Activity activity;
    private final ZenModuleValidationResult initResult = new ZenModuleValidationResult();

    public synchronized void init(Activity activity) {
        this.activity = activity;
        JsonObject socialConfig = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENSocial);
        // An empty object from the config manager counts as missing, the same as null.
        if (socialConfig == null || socialConfig.size() == 0) {
            socialConfig = ZenConfigManager.loadConfigFromFile("social_config.json");
        }
        config = socialConfig != null && socialConfig.has("share_config") ? socialConfig.getAsJsonObject("share_config") : new JsonObject();
        String className = config.has("class") ? config.get("class").getAsString() : GlobalShareProvider.class.getName();
        try {
            // newInstance needs a public no-argument constructor. Any failure here is caught below
            // and leaves provider as it was, including a class that is not a ShareProvider.
            ShareProvider created = (ShareProvider) Class.forName(className).newInstance();
            created.init(activity, config);
            // This may pass null when no listener was set yet; a later setShareListener forwards
            // the listener to the provider.
            created.setShareListener(shareListener);
            provider = created;
        } catch (Exception e) {
            LogTool.e(TAG, "Create share provider %s failed: %s", className, e.toString());
            initResult.addIssue("Share provider " + className + " is not available", e.toString());
        }
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    /**
     * Not synchronized, and null before init; the share debug tab shows "no config" for null or
     * empty.
     */
    public JsonObject getConfig() {
        return config;
    }

    public synchronized void setShareListener(ShareListener listener) {
        shareListener = listener;
        if (provider != null) {
            provider.setShareListener(listener);
        }
    }

    public synchronized boolean isSupport(int platform) {
        return provider != null && provider.isSupport(platform);
    }

    public synchronized boolean isInstall(int platform) {
        return provider != null && provider.isInstall(platform);
    }

    public synchronized void shareToPlatform(int platform, String title, String text, String filePath) {
        if (provider == null) {
            fail("shareToPlatform");
            return;
        }
        provider.shareToPlatform(platform, title, text, filePath);
    }

    public synchronized void shareToAll(String title, String text, String contentUrl, String filePath) {
        if (provider == null) {
            fail("shareToAll");
            return;
        }
        provider.shareToAll(title, text, contentUrl, filePath);
    }

    public synchronized void showDebugView(Activity activity) {
        if (provider != null) {
            provider.showDebugView(activity);
        }
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void validateModule(ZenModuleValidationResult result) {
        result.mergeResult(initResult);
    }

    private void fail(String call) {
        LogTool.e(TAG, "%s failed, the share manager is not initialized.", call);
        // The listener hears of the failure too, so a caller waiting for a share result still gets
        // one.
        if (shareListener != null) {
            shareListener.shareFailedCallback();
        }
    }
}

/*
 * Singleton that starts caching a fixed promo page URL at init, reports readiness through the
 * loader, and opens CrossPromoteActivity with that URL once it has loaded. init must run first,
 * because webLoader and activity are set only there and cache, isReady and showCrossPromoteAd all
 * use them.
 */
package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.LogTool;
import com.velsavan.crosspromote.web.CrossPromoteWebLoader;

public class CrossPromoteManager {
    public static final String TAG = "ZAD:" + CrossPromoteManager.class.getSimpleName();

    public static final CrossPromoteManager INSTANCE = new CrossPromoteManager();
    public static CrossPromoteManager getInstance() {
        return INSTANCE;
    }

    public Activity activity;

    public String url = "https://promo-assets.example/sample/index.html";

    public CrossPromoteWebLoader webLoader;

    public void cache() {
        webLoader.cache(url);
    }

    /**
     * Always returns true. Caching starts at once with the current url, so a url changed later is
     * not cached until cache is called again.
     */
    public boolean init(Activity activity) {
        this.activity = activity;
        webLoader = CrossPromoteWebLoader.getInstance(activity);
        cache();
        return true;
    }

    public boolean isReady() {
        return webLoader.isLoaded(url);
    }

    public void showCrossPromoteAd() {
        if (!isReady()) {
            LogTool.e(TAG, "Cross promote ad is not yet ready!");
            return;
        }

        // The extra key "url" is the one CrossPromoteActivity reads in onCreate.
        Intent i = new Intent(activity, CrossPromoteActivity.class);
        i.putExtra("url", url);
        activity.startActivity(i);
    }
}

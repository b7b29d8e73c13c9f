package com.velsavan.ad.manager;

import com.velsavan.ad.AdManager;

/**
 * Run on each foreground tick of the ad timer: the app-open placements keep their cache.
 */
public class AdCacheScheduler {
    private static final AdCacheScheduler instance = new AdCacheScheduler();

    public static AdCacheScheduler getInstance() {
        return instance;
    }

    public void run() {
        AppOpenManager appOpenManager = AdManager.getInstance().getAppOpenManager();
        if (appOpenManager != null) {
            appOpenManager.checkCacheWithTimer();
        }
    }
}

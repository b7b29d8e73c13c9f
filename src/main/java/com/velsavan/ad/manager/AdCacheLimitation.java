/*
 * dump builds a text report with one line per placement of the app-open, interstitial and rewarded
 * video managers. Each line gives the cached count, the minimum and the maximum cache count, such
 * as "interstitial - default: 1 / 1 / 3".
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.Placement;

/**
 * The cache limits of the full-screen placements, for the debug dump.
 */
public class AdCacheLimitation {
    private static final AdCacheLimitation instance = new AdCacheLimitation();

    public static AdCacheLimitation getInstance() {
        return instance;
    }

    public String dump() {
        StringBuilder dump = new StringBuilder("\nCache limits (cached / min / max):");
        BasePlacementManager[] managers = {AdManager.getInstance().getAppOpenManager(),
                AdManager.getInstance().getInterstitialManager(), AdManager.getInstance().getRewardedVideoManager()};
        for (BasePlacementManager manager : managers) {
            // A manager that is not set yet is skipped instead of failing the dump.
            if (manager == null) {
                continue;
            }
            for (Placement placement : manager.getPlacementsArray()) {
                dump.append("\n").append(placement.getAdType()).append(" - ").append(placement.getSlot()).append(": ")
                        .append(placement.getCachedCount()).append(" / ").append(placement.getMinCacheCount())
                        .append(" / ").append(placement.getMaxCacheCount());
            }
        }
        return dump.toString();
    }
}

/*
 * The placement manager for app-open ads. init builds its placements from the config's app-open
 * placement map, and its ad type is "appOpen".
 */
package com.velsavan.ad.manager;

import android.content.Context;

public class AppOpenManager extends BasePlacementManager {

    public AppOpenManager(Context context) {
        super(context);
    }

    @Override
    public void init(AdConfigManager adConfigManager) {
        initPlacements(adConfigManager.getAppOpenAdPlacementMap());
    }

    @Override
    public String getAdType() {
        return "appOpen";
    }
}

/*
 * Interstitial placement manager: passes AdConfigManager's slot-keyed interstitial map to
 * BasePlacementManager.initPlacements and reports the type "interstitial".
 */
package com.velsavan.ad.manager;

import android.content.Context;

public class AdInterstitialManager extends BasePlacementManager{

    public AdInterstitialManager(Context context) {
        super(context);
    }

    @Override
    public void init(AdConfigManager adConfigManager) {
        initPlacements(adConfigManager.getInterstitialAdPlacementMap());
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }
}

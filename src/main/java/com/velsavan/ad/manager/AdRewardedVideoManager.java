/*
 * Rewarded video placement manager: passes AdConfigManager's slot-keyed rewarded video map to
 * BasePlacementManager.initPlacements and reports the type "rewardedVideo".
 */
package com.velsavan.ad.manager;

import android.content.Context;

public class AdRewardedVideoManager extends BasePlacementManager {


    public AdRewardedVideoManager(Context context) {
        super(context);
    }

    @Override
    public void init(AdConfigManager adConfigManager) {
        initPlacements(adConfigManager.getRewardedVideoAdPlacementMap());
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}

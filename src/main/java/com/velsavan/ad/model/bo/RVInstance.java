/*
 * A rewarded-video ad instance that keeps the adunit group it came from and flags the reward when
 * the partner reports it.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * A rewarded video: closing it after onAdRewarded counts as not skipped.
 */
public abstract class RVInstance extends AdInstance {
    protected final AdunitGroup parentGroup;

    public RVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup parentGroup) {
        super(adunit, listener);
        this.parentGroup = parentGroup;
    }

    @Override
    public String getAdType() {
        // The same key AdInstanceCreator maps to createRewardedVideo.
        return "rewardedVideo";
    }

    protected void onAdRewarded() {
        runOnAdThread(() -> rewarded = true);
    }
}

package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdInstance;

/**
 * How an ad instance reports to the group that created it; calls come on the ad thread.
 */
public interface AdInstanceListener {
    void onAdLoaded(AdInstance instance);

    void onAdLoadFailed(AdInstance instance, String reason);

    void onAdOpened(AdInstance instance);

    void onAdClosed(AdInstance instance, boolean rewarded);

    void onAdOpenFailed(AdInstance instance, String reason);

    void onAdClicked(AdInstance instance);
}

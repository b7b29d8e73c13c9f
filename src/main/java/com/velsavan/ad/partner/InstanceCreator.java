package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Creates the ad instance of an adunit; null when the partner has none of that type.
 */
public interface InstanceCreator {
    AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createBanner(Adunit adunit, AdInstanceListener listener);

    AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);
}

/*
 * Routes instance creation for an ad type to the InstanceCreator held in a static field, returning
 * null until one is set or for an unknown type.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * The creator the placements' groups use, set by AdManager.
 */
public final class AdInstanceCreator {
    private static volatile InstanceCreator instanceCreator;

    private AdInstanceCreator() {}

    public static void setInstanceCreator(InstanceCreator creator) {
        instanceCreator = creator;
    }

    public static AdInstance create(String adType, Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        // Read once into a local, so the null check and the call see the same creator even if
        // another thread swaps it.
        InstanceCreator creator = instanceCreator;
        if (creator == null) {
            return null;
        }
        // A null adType throws NullPointerException here, as any switch on a null String does.
        switch (adType) {
            case "appOpen":
                return creator.createAppOpen(adunit, listener, adunitGroup);
            case "interstitial":
                return creator.createInterstitial(adunit, listener, adunitGroup);
            case "rewardedVideo":
                return creator.createRewardedVideo(adunit, listener, adunitGroup);
            case "banner":
                // Banners get no adunit group.
                return creator.createBanner(adunit, listener);
            default:
                return null;
        }
    }
}

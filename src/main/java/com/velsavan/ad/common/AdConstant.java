/*
 * Holds the default placement slot name and the four ad type names. getAllAdTypes returns a clone,
 * so callers cannot change the shared array.
 */
package com.velsavan.ad.common;

public final class AdConstant {
    public static final String AD_PLACEMENT_SLOT_DEFAULT = "default";

    private static final String[] ALL_AD_TYPES = {"appOpen", "interstitial", "rewardedVideo", "banner"};

    private AdConstant() {}

    public static String[] getAllAdTypes() {
        return ALL_AD_TYPES.clone();
    }
}

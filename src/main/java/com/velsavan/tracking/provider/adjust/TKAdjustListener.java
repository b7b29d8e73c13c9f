package com.velsavan.tracking.provider.adjust;

/**
 * The game's listener for the deep link Adjust resolved for this install ("" when none).
 */
public interface TKAdjustListener {
    void onDeferredDeeplink(String deeplink);
}

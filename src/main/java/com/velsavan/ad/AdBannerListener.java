package com.velsavan.ad;

/**
 * The game's banner callback: the banner's height after it was shown, or 0 once hidden.
 */
public interface AdBannerListener extends AdListener {
    void onAdHeightChanged(int height);
}

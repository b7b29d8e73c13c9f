package com.velsavan.ad;

/**
 * The game's callbacks for full-screen ads. When an ad closes, skipped is true unless a
 * rewarded video gave its reward.
 */
public interface AdListener {
    void onAdOpened(String adType, String slot);

    void onAdClosed(String adType, String slot, boolean skipped);

    void onAdOpenFailed(String adType, String slot);
}

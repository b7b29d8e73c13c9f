/*
 * The operations AdManager calls on the controller of an ad type: adding and removing listeners,
 * enabling per slot or for the whole type, checking for a ready ad and its eCPM, showing by slot,
 * and reporting failed shows.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.model.bo.AdInstance;

/**
 * The controller of one ad type, as AdManager drives it.
 */
public interface AdController {
    void addAdListener(AdListener adListener);

    void removeAdListener(AdListener adListener);

    void setPlacementEnabled(String slot, boolean enabled);

    boolean isPlacementEnabled(String slot);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean hasAd(String slot);

    float getEcpm(String slot);

    void show(String slot, String customParams);

    void notifyAdShowFailed(String slot, AdInstance instance, String reason, String customParams);

    boolean isShowing();

    String getAdInfo();
}

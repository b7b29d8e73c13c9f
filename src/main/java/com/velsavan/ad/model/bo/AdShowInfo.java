/*
 * Captures the slot and custom params an ad was shown with, stamped with the wall-clock time of
 * construction.
 */
package com.velsavan.ad.model.bo;

/**
 * Where and when an instance was shown.
 */
public class AdShowInfo {
    public final String slot;
    public final String customParams;
    public final long showTime;

    public AdShowInfo(String slot, String customParams) {
        this.slot = slot;
        this.customParams = customParams;
        this.showTime = System.currentTimeMillis();
    }
}

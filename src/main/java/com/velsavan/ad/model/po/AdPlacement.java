package com.velsavan.ad.model.po;

import java.util.Map;

/**
 * A placement of ad_config.json: its slot, cache counts, the slot to fall back to and its adunit
 * groups by name.
 */
public class AdPlacement {
    public String slot;
    public int maxCacheCount;
    public int minCacheCount;
    public String alternate;
    public Map<String, AdunitGroup> adunitGroup;

    @Override
    public String toString() {
        return "AdPlacement{slot='" + slot + "', maxCacheCount=" + maxCacheCount + ", minCacheCount=" + minCacheCount
                + ", alternate='" + alternate + "', adunitGroup=" + (adunitGroup == null ? null : adunitGroup.keySet()) + "}";
    }
}

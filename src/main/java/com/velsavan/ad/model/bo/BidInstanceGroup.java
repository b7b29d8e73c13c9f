/*
 * Builds the group of a placement's bidding adunits, either around a given AdunitGroup or around a
 * new empty one marked as the bidding group.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;

/**
 * The bidding adunits of a placement.
 */
public class BidInstanceGroup extends AdInstanceGroup {
    private static final String BIDDING_GROUP_NAME = "bidding";

    private BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }

    public static BidInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        // Either argument null yields null rather than a group.
        if (placement == null || adunitGroup == null) {
            return null;
        }
        return new BidInstanceGroup(placement, adunitGroup);
    }

    public static BidInstanceGroup create(Placement placement) {
        // A fresh group with a mutable empty list, so this overload returns null only for a null
        // placement.
        AdunitGroup group = new AdunitGroup();
        group.name = BIDDING_GROUP_NAME;
        group.isBiddingGroup = true;
        group.adunits = new ArrayList<>();
        return create(placement, group);
    }
}

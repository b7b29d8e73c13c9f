/*
 * A named group of adunits, flagged when it holds bidding ones.
 */
package com.velsavan.ad.model.po;

import java.util.List;

public class AdunitGroup {
    public String name;
    public boolean isBiddingGroup;
    public List<Adunit> adunits;
}

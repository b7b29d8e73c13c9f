/*
 * Refreshes the shared mediation record, tagged with provider "max", from a MaxAd's creative id,
 * network, placement and revenue.
 */
package com.velsavan.ad.adapter.applovin.max;

import com.applovin.mediation.MaxAd;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;

class MaxMediationInstanceInfo extends AdMediationInstanceInfo {

    String cachedAdInfo;

    protected MaxMediationInstanceInfo() {
        super("max");
    }

    public void updateInfoByMaxAd(MaxAd ad) {
        // Skips the refresh when cachedAdInfo is non-null and equals the ad's toString form.
        if (null != cachedAdInfo && cachedAdInfo.equals(ad.toString())) {
            return;
        }
        setCreativeId(ad.getCreativeId());
        setMediationInfo(ad.getNetworkName(), ad.getNetworkPlacement());
        setRevenue(ad.getRevenue());
    }
}

package com.velsavan.tracking.manager.userltv;

import com.velsavan.tracking.manager.protocol.TKSDKEvent;

/**
 * An event to track once today's ad revenue reaches the threshold.
 */
public class TKUserLTVRecord {
    public double revenue_threshold;
    public TKSDKEvent event;
}

package com.velsavan.ad.message;

/**
 * Posted when placements or partners change, so open debug screens refresh.
 */
public class RefreshDebugViewMessage {
}

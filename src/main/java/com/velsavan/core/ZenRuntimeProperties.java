package com.velsavan.core;

/**
 * The ids the SDK learns at run time: the game's user id, Adjust's adid and Google's ad id. The
 * getters never return null.
 */
public final class ZenRuntimeProperties {
    private static volatile String userId = "";
    private static volatile String adjustId = "";
    private static volatile String gpsAdid = "";

    private ZenRuntimeProperties() {}

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getAdjustId() {
        return adjustId;
    }

    public static void setAdjustId(String id) {
        adjustId = id == null ? "" : id;
    }

    public static String getGpsAdid() {
        return gpsAdid;
    }

    public static void setGpsAdid(String id) {
        gpsAdid = id == null ? "" : id;
    }
}

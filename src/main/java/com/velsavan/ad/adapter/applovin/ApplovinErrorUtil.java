/*
 * getErrorMessage turns an AppLovin load error code into log text with the code in brackets; for
 * example, -102 gives "Network timeout (-102)". Unknown codes give "Error code " followed by the
 * number.
 */
package com.velsavan.ad.adapter.applovin;

/**
 * Text for AppLovin's load error codes.
 */
public final class ApplovinErrorUtil {
    private ApplovinErrorUtil() {}

    public static String getErrorMessage(int code) {
        switch (code) {
            case 204:
                return "No fill (" + code + ")";
            case -1:
                return "Unspecified error (" + code + ")";
            case -102:
                return "Network timeout (" + code + ")";
            case -103:
                return "No network (" + code + ")";
            default:
                return "Error code " + code;
        }
    }
}

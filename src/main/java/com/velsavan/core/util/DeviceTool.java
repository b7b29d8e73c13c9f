package com.velsavan.core.util;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceTool {
    private DeviceTool() {}

    /**
     * A large or larger screen counts as a tablet; no context gives false.
     */
    public static boolean checkIsTablet(Context context) {
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

package com.velsavan.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    private DateUtil() {}

    /**
     * The local calendar day of the date, as yyyy-MM-dd.
     */
    public static String getYMDbyDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}

/*
 * Sums revenue per ad type in a private preferences file, under a key that contains today's date,
 * so each day's totals live under new keys.
 */
package com.velsavan.ad.tracking.recorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.core.util.DateUtil;
import com.velsavan.core.util.ZenSharedPreferences;

import java.util.Date;

/**
 * Today's ad revenue per ad type, kept across launches; a new day starts from 0.
 */
public class AdRevenueTimeRecorder {
    private final SharedPreferences preferences;

    private AdRevenueTimeRecorder(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static class Recorders {
        private static AdRevenueTimeRecorder dailyRecorder;

        /**
         * Lazily creates one shared recorder; the context is used only on the first call.
         */
        public static synchronized AdRevenueTimeRecorder getDefaultDialyRecorder(Context context) {
            if (dailyRecorder == null) {
                dailyRecorder = new AdRevenueTimeRecorder(context.getSharedPreferences("zad_revenue_daily", Context.MODE_PRIVATE));
            }
            return dailyRecorder;
        }
    }

    private String key(String adType) {
        // The day string from DateUtil plus the type, e.g. "<day>_banner"; a new day's key is
        // absent and reads as 0.0.
        return DateUtil.getYMDbyDate(new Date()) + "_" + adType;
    }

    public synchronized void recordRevenueForType(double revenue, String adType) {
        // Read, add and write happen under the instance lock, e.g. 0.3 stored plus 0.2 commits
        // 0.5.
        double total = getDailyRevenueForType(adType) + revenue;
        new ZenSharedPreferences(preferences).edit().putDouble(key(adType), total).commit();
    }

    public synchronized double getDailyRevenueForType(String adType) {
        return new ZenSharedPreferences(preferences).getDouble(key(adType), 0.0);
    }
}

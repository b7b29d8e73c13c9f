/*
 * Accumulates revenue in a shared preferences file keyed by the event name, so every tracker with
 * the same name adds to one total that outlives the process; send empties that total once it
 * reaches the threshold.
 */
package com.velsavan.ad.tracking.trackers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.core.util.ZenSharedPreferences;

/**
 * An ad revenue event sent only once the revenue accumulated since the last one reaches the
 * threshold; the event carries that accumulated revenue, also as its mediation info's revenue.
 */
public class AdRevenueAccuTracker extends AdTracker {
    private final double threshold;
    private final ZenSharedPreferences preferences;

    public AdRevenueAccuTracker(double threshold, String eventName, Context context) {
        super(eventName);
        this.threshold = threshold;
        SharedPreferences store = context.getSharedPreferences("zad_revenue_accu", Context.MODE_PRIVATE);
        this.preferences = new ZenSharedPreferences(store);
    }

    public AdRevenueAccuTracker addRevenue(double revenue) {
        // The class lock, not the instance, because separate trackers can share a key in the same
        // file.
        synchronized (AdRevenueAccuTracker.class) {
            double total = preferences.getDouble(eventName, 0.0) + revenue;
            preferences.edit().putDouble(eventName, total).commit();
        }
        return this;
    }

    @Override
    public void send() {
        double total;
        synchronized (AdRevenueAccuTracker.class) {
            total = preferences.getDouble(eventName, 0.0);
            if (total < threshold) {
                return;
            }
            // Reset inside the lock, so a concurrent send cannot report the same revenue again;
            // e.g. threshold 0.05 and a total of 0.06 sends 0.06 and leaves 0, while a total of
            // 0.04 sends nothing and is kept.
            preferences.edit().putDouble(eventName, 0.0).commit();
        }
        addProperty("revenue", total);
        if (properties.has("mediationInfo")) {
            properties.getAsJsonObject("mediationInfo").addProperty("revenue", total);
        }
        super.send();
    }
}

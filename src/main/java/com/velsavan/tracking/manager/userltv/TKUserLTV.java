/*
 * Keeps a running ad-revenue total for the current day, persisted in SharedPreferences with the
 * day string from DateUtil.getYMDbyDate. load must run before recordAdRevenue, because it creates
 * the preferences wrapper that the write uses. Reads compare the stored day with today, so a total
 * from an earlier day reads as zero without any reset step.
 */
package com.velsavan.tracking.manager.userltv;

import android.content.Context;

import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.util.DateUtil;
import com.velsavan.core.util.ZenSharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Today's accumulated ad revenue of this user, kept across launches; it starts again each day.
 */
public class TKUserLTV {
    private static final String PREFS = "tk_user_ltv";
    private static final String KEY_DATE = "date";
    private static final String KEY_REVENUE = "today_revenue";

    private final Context context;
    private ZenSharedPreferences preferences;
    private String date = "";
    private double todayLTV;

    public TKUserLTV(Context context) {
        this.context = context;
    }

    /**
     * Always returns true.
     */
    public synchronized boolean load() {
        preferences = new ZenSharedPreferences(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        date = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DATE, "");
        todayLTV = preferences.getDouble(KEY_REVENUE, 0.0);
        return true;
    }

    public synchronized double getTodayLTV() {
        // Example: a stored day of yesterday with 1.2 reads as 0.0 today, while the stored values
        // stay until the next write.
        return DateUtil.getYMDbyDate(new Date()).equals(date) ? todayLTV : 0.0;
    }

    /**
     * Adds the revenue to today's total and returns the new total.
     */
    public synchronized double recordAdRevenue(double revenue) {
        String today = DateUtil.getYMDbyDate(new Date());
        // Example: a stored total of 0.8 from yesterday plus 0.05 gives 0.05, and the date moves
        // to today.
        todayLTV = getTodayLTV() + revenue;
        date = today;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DATE, date).commit();
        preferences.edit().putDouble(KEY_REVENUE, todayLTV).commit();
        return todayLTV;
    }

    public synchronized List<ListItem> getDebugViewItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(new BasicInfoItem("Date", date));
        items.add(new BasicInfoItem("Today ad revenue", String.valueOf(getTodayLTV())));
        return items;
    }
}

/*
 * Tracker for the paid-revenue event: the event name is the category name plus "_revenue_paid",
 * and setRevenue stores the amount and also writes it as the "revenue" property.
 */
package com.velsavan.ad.tracking.trackers;

import android.content.Context;

public class AdRevenueTracker extends AdTracker {

    public double revenue = 0;

    public AdRevenueTracker(String instanceCategoryName, Context context) {
        super(instanceCategoryName + "_revenue_paid");
    }

    public AdRevenueTracker setRevenue(double revenue){
        this.revenue = revenue;
        properties.addProperty("revenue", revenue);
        return this;
    }

    @Override
    public void send() {
        super.send();
    }
}

/*
 * The EventBus message that ActivityTracker posts when an activity is destroyed; it carries that
 * activity to the receivers.
 */
package com.velsavan.ad.message;

import android.app.Activity;

public class ActivityDestroyedMessage {
    private final Activity activity;

    public ActivityDestroyedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "ActivityDestroyedMessage{" + activity + "}";
    }
}

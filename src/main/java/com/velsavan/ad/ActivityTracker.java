/*
 * As activity lifecycle callbacks, it holds the last resumed activity in a weak reference, so a
 * finished activity can still be collected. For each destroyed activity it posts an
 * ActivityDestroyedMessage on the default EventBus.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.message.ActivityDestroyedMessage;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity on top and tells the ad module when an activity is destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the one held, so an
        // activity resumed later stays.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}

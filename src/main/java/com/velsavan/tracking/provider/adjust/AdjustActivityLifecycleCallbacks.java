/*
 * Forwards activity resume and pause to Adjust only after the provider reports Adjust as started.
 * An earlier resume just sets the provider's flag, and an earlier pause is dropped. The other
 * lifecycle callbacks do nothing.
 */
package com.velsavan.tracking.provider.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * Tells Adjust when the app's activities resume and pause; a resume before Adjust started is
 * replayed by the provider once it has.
 */
public class AdjustActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final TKProviderAdjust provider;

    public AdjustActivityLifecycleCallbacks(TKProviderAdjust provider) {
        this.provider = provider;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (provider.getAdjustInitialied()) {
            Adjust.onResume();
        } else {
            // Only a flag is set, so several early resumes leave a single pending resume.
            provider.setNeedOnResumeOnAdjustInitialized(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause before start is not recorded, so an early resume followed by a pause still
        // leaves the flag set.
        if (provider.getAdjustInitialied()) {
            Adjust.onPause();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}

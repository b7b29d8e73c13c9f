// Replacement for the Adjust SDK (not served), with the members the app calls. It keeps an adid
// per install, records what the app tracks in the log (tag "Adjust"; "sandbox" or "production"),
// resolves deep links to themselves, and reports the first deep link of an install that started
// from one to the deferred deep link listener, as the attribution of that install.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final String SDK_VERSION = "android5.0.0-replacement";

    private static AdjustConfig config;
    private static SharedPreferences state;
    private static boolean resumed;

    private Adjust() {}

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        state = adjustConfig.context.getSharedPreferences("adjust_replacement", Context.MODE_PRIVATE);
        if (!state.contains("adid")) {
            state.edit().putString("adid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Log.i(TAG, "initSdk " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void getSdkVersion(OnSdkVersionReadListener listener) {
        listener.onSdkVersionRead(SDK_VERSION);
    }

    public static synchronized void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(state == null ? null : state.getString("adid", null));
    }

    public static synchronized void onResume() {
        resumed = true;
        Log.d(TAG, "onResume");
    }

    public static synchronized void onPause() {
        resumed = false;
        Log.d(TAG, "onPause");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "not started, dropped " + event);
            return;
        }
        Log.i(TAG, "trackEvent " + event + (resumed ? "" : " (in background)"));
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config == null) {
            Log.w(TAG, "not started, dropped " + adRevenue);
            return;
        }
        Log.i(TAG, "trackAdRevenue " + adRevenue);
    }

    public static void processAndResolveDeeplink(AdjustDeeplink deeplink, Context context, OnDeeplinkResolvedListener listener) {
        String url = String.valueOf(deeplink.url);
        Log.i(TAG, "deeplink " + url);
        OnDeferredDeeplinkResponseListener deferred = null;
        synchronized (Adjust.class) {
            if (config != null && !state.getBoolean("attributed", false)) {
                state.edit().putBoolean("attributed", true).commit();
                deferred = config.deferredDeeplinkListener;
            }
        }
        if (deferred != null) {
            deferred.launchReceivedDeeplink(deeplink.url);
        }
        listener.onDeeplinkResolved(url);
    }
}

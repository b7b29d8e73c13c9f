// Stand-in for the AppLovin SDK (an ad service, not served), with the members the app calls. Ads
// "load" a moment after they are asked for, and showing one plays it out through the display,
// reward, hidden and revenue callbacks, so the app's ad code runs end to end. Each call is logged
// under the tag "AppLovin".
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class AppLovinSdk {
    public static final String VERSION = "stand-in-1.0";
    static final long DELAY_MS = 100;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        log("initializeSdk");
        later(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry())));
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
        log("mediation provider " + mediationProvider);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /**
     * Runs the SDK's answer on the main thread a moment later, as its network replies do.
     */
    public static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, DELAY_MS);
    }

    public static void log(String message) {
        Log.i("AppLovin", message);
    }
}

/*
 * Application class that starts ZenApp when the process starts; onCreate first calls the SafeDK
 * bridge and then runs the static initializer.
 */
package com.prirovik.deco;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.velsavan.core.ZenApp;

public class ZGameApplication extends MultiDexApplication {
    private static final String TAG = "ZGameApplication";

    public static void safedk_ZGameApplication_onCreate(ZGameApplication application) {
        // The callback only logs how many modules were initialized and returns null.
        ZenApp.INSTANCE.init(application, true, false, (modules) -> {
            Log.i(TAG, "tortanix init finished with " + modules.size() +" modules.");
            return null;
        });
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/prirovik/deco/ZGameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_ZGameApplication_onCreate(this);
    }
}

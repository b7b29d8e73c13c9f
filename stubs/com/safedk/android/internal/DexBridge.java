// Stand-in for SafeDK's application hook (ad SDK instrumentation, not served): it only logs.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public final class DexBridge {
    private DexBridge() {}

    public static void appClassOnCreateBefore(Context context) {
        Log.d("SafeDK", "appClassOnCreateBefore " + context.getPackageName());
    }
}

// Part of the Adjust SDK replacement (not served): see Adjust.java.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    OnDeferredDeeplinkResponseListener deferredDeeplinkListener;

    /**
     * No check of token or environment here, unlike the Adjust SDK, which rejects a malformed
     * token or unknown environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        this.deferredDeeplinkListener = listener;
    }
}

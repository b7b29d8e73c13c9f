package com.velsavan.tracking.manager;

import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.po.TKEvent;

/**
 * The SDK's own events, which go to the "sdkHTTP" provider only.
 */
public final class TKInternalManager {
    private TKInternalManager() {}

    public static void trackSDKEventWithSdkHttp(TKEvent event) {
        TKManager.getInstance().trackEventByProvider(TKConstants.ZENTRACKING_PROVIDER_SDK_HTTP, event);
    }
}

package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

/**
 * The "adsHTTP" tracking provider: uploads each ad event to the SDK's ads event server.
 */
public class TKProviderAdsHTTP extends TKProvider {
    private static final String TAG = "ZAD:AdsHTTP ->";

    @Override
    public String getProviderName() {
        return "adsHTTP";
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel model, TKEvent event) {
        String url = ZenApp.INSTANCE.getServerInfo().getAdsEventUrl();
        if (url.isEmpty()) {
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty("event", event.name);
        body.addProperty("packageName", ZenApp.INSTANCE.getApplication().getPackageName());
        body.addProperty("userId", ZenRuntimeProperties.getUserId());
        body.addProperty("adjustId", ZenRuntimeProperties.getAdjustId());
        body.addProperty("sdkVersion", ZenApp.getSdkVersion());
        body.addProperty("time", System.currentTimeMillis());
        body.add("properties", event.parameters != null ? event.parameters : new JsonObject());
        ZenApp.INSTANCE.getExecutorService().submit(() -> {
            if (ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, body.toString(), url) == null) {
                LogTool.w(TAG, "upload of %s failed", event.name);
            }
        });
        return true;
    }
}

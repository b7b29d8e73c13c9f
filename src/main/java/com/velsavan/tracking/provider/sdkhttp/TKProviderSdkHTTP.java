/*
 * Turns each tracked event into one JSON body that holds the event's name and parameters, the
 * package name, the user and Adjust ids, the SDK version and a timestamp, then posts it on the
 * shared executor so the caller does not wait on the network. The URL is read from the server info
 * on every call. An empty URL makes trackEvent return false and send nothing. A true result only
 * means the upload was queued: when the post yields null, the task just logs a warning with the
 * provider and event names.
 */
package com.velsavan.tracking.provider.sdkhttp;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenRuntimeProperties;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

/**
 * The "sdkHTTP" tracking provider: uploads each of the SDK's own events, as JSON, to the SDK's
 * event server.
 */
public class TKProviderSdkHTTP extends TKProvider {

    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_SDK_HTTP;
    }

    /**
     * Protected, so a subclass may override where events are sent.
     */
    protected String getUrl() {
        return ZenApp.INSTANCE.getServerInfo().getSdkEventUrl();
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel model, TKEvent event) {
        String url = getUrl();
        if (url.isEmpty()) {
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty("event", event.name);
        body.addProperty("packageName", ZenApp.INSTANCE.getApplication().getPackageName());
        body.addProperty("userId", ZenRuntimeProperties.getUserId());
        body.addProperty("adjustId", ZenRuntimeProperties.getAdjustId());
        body.addProperty("sdkVersion", ZenApp.getSdkVersion());
        // The time is taken when the event is tracked, not when the queued upload runs.
        body.addProperty("time", System.currentTimeMillis());
        // Null parameters become an empty object, so every body has a properties field.
        body.add("properties", event.parameters != null ? event.parameters : new JsonObject());
        ZenApp.INSTANCE.getExecutorService().submit(() -> {
            if (ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, body.toString(), url) == null) {
                LogTool.w(TKConstants.LOG_TAG, "%s upload of %s failed", getProviderName(), event.name);
            }
        });
        return true;
    }
}

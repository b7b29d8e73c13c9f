package com.velsavan.tracking.manager.protocol;

import com.google.gson.JsonObject;

/**
 * An event that the SDK's server asks the app to track.
 */
public class TKSDKEvent {
    public String name;
    public JsonObject params;

    @Override
    public String toString() {
        return "TKSDKEvent{name='" + name + "', params=" + params + "}";
    }
}

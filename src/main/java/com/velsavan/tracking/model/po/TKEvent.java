/*
 * Pairs an event name with its JSON parameters, which TKProvider's trackEvent unpacks into both.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.JsonObject;

/**
 * A named event with its parameters.
 */
public class TKEvent {
    public String name;
    public JsonObject parameters;

    public TKEvent(String name, JsonObject parameters) {
        this.name = name;
        this.parameters = parameters;
    }
}

/*
 * Keeps a registry from event names to the provider recorders bound to them, and forwards
 * server-sent events to TKManager. Providers append recorders through
 * registerEventModelWithRecorder when TKManager registers them. TKManager's dispatch then calls
 * getRecorders for each provider and event to decide how often that provider is called. The three
 * map methods share one lock on this instance. trackSDKEvent takes no lock, because it only hands
 * off to TKManager.
 */
package com.velsavan.tracking.manager;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.protocol.TKSDKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered events: for each event name, the providers that record it and how.
 */
public class TKEventDispatcher {
    /**
     * A LinkedHashMap, so getEventNames lists names in the order of their first registration.
     */
    private final Map<String, List<TKEventRecorderModel>> recorders = new LinkedHashMap<>();

    /**
     * Duplicates are kept: the same recorder registered twice is returned twice and tracked twice.
     */
    public synchronized void registerEventModelWithRecorder(String eventName, TKEventRecorderModel recorder) {
        List<TKEventRecorderModel> list = recorders.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            recorders.put(eventName, list);
        }
        list.add(recorder);
    }

    /**
     * Returns a new list, which is empty when the event or provider has none. providerName must
     * not be null, since it is the receiver of equals.
     */
    public synchronized List<TKEventRecorderModel> getRecorders(String eventName, String providerName) {
        List<TKEventRecorderModel> found = new ArrayList<>();
        for (TKEventRecorderModel recorder : recorders.getOrDefault(eventName, Collections.emptyList())) {
            if (providerName.equals(recorder.providerName)) {
                found.add(recorder);
            }
        }
        return found;
    }

    public synchronized Collection<String> getEventNames() {
        return new ArrayList<>(recorders.keySet());
    }

    /**
     * Tracks an event that the SDK's server sent, once per install when onlyOnce.
     */
    public void trackSDKEvent(TKSDKEvent event, boolean onlyOnce) {
        if (event == null || event.name == null) {
            return;
        }
        // A missing params object becomes an empty one, so providers never get null params from
        // this path.
        JsonObject params = event.params != null ? event.params : new JsonObject();
        if (onlyOnce) {
            TKManager.getInstance().trackOnlyOnceEvent(event.name, params);
        } else {
            TKManager.getInstance().trackEvent(event.name, params);
        }
    }
}

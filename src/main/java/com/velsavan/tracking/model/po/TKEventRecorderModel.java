package com.velsavan.tracking.model.po;

/**
 * Binds an event to one provider, as tracking_config.json lists it: the provider's own token for
 * the event and, for level events, the level it is recorded at.
 */
public class TKEventRecorderModel {
    public String providerName;
    public String eventName;
    public String eventToken;
    public int level;

    public TKEventRecorderModel(String providerName) {
        this.providerName = providerName;
    }
}

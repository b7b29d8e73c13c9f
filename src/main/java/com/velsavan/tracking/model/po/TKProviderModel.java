package com.velsavan.tracking.model.po;

import java.util.List;

/**
 * A provider's section of tracking_config.json. An auto-recording provider gets every event,
 * the others only the events they list.
 */
public class TKProviderModel {
    public String provider;
    public String appToken;
    public boolean isAutoRecord;
    public String deeplinkScheme;
    public List<TKEventRecorderModel> events;
}

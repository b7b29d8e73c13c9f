// Part of the AppLovin SDK stand-in (an ad service, not served): see AppLovinSdk.java.
package com.applovin.sdk;

import java.util.concurrent.atomic.AtomicInteger;

public class AppLovinAd {
    private static final AtomicInteger nextId = new AtomicInteger();
    private final String zoneId;
    private final int id = nextId.incrementAndGet();

    public AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "AppLovinAd#" + id + "{zone=" + zoneId + "}";
    }
}

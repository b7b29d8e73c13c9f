/*
 * Event that carries one deep link string, which a sticky event-bus subscriber passes to the
 * listener.
 */
package com.velsavan.tracking.provider.adjust.deeplink;

public class AdjustDeepLinkResponseEvent {
    public final String deeplink;

    public AdjustDeepLinkResponseEvent(String deeplink) {
        this.deeplink = deeplink;
    }
}

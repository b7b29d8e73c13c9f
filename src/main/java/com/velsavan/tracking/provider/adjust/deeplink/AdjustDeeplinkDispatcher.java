package com.velsavan.tracking.provider.adjust.deeplink;

import com.velsavan.tracking.provider.adjust.TKAdjustListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hands Adjust's deferred deep link to the game's listener, also when it came before the listener.
 */
public class AdjustDeeplinkDispatcher {
    private final TKAdjustListener listener;

    public AdjustDeeplinkDispatcher(TKAdjustListener listener) {
        this.listener = listener;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeepLinkResponse(AdjustDeepLinkResponseEvent event) {
        if (listener != null) {
            listener.onDeferredDeeplink(event.deeplink);
        }
    }
}

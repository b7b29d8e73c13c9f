package com.velsavan.social.share;

/**
 * The game's callback for the result of a share.
 */
public interface ShareListener {
    void shareSuccessCallback();

    void shareFailedCallback();
}

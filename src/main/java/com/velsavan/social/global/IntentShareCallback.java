/*
 * Forwards IntentShare results to the provider's current shareListener. Completion becomes a
 * success callback and cancellation a failure; nothing is called when no listener is set.
 */
package com.velsavan.social.global;

import share.intent.listener.ShareResultListener;

public class IntentShareCallback extends ShareResultListener {
  public final GlobalShareProvider provider;

  public IntentShareCallback(GlobalShareProvider p) {
    super();
    provider = p;
  }

  @Override
  public void onShareCompleted(String className) {
    if (provider.shareListener != null)
      provider.shareListener.shareSuccessCallback();
  }

  @Override
  public void onShareCanceled() {
    // A cancelled share is reported as a failure
    if (provider.shareListener != null)
      provider.shareListener.shareFailedCallback();
  }
}

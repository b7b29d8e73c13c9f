/*
 * The catch-all share target has no package and always reports itself installed. It opens the
 * system chooser with the common send intent.
 */
package com.velsavan.social.global.platform;

import android.content.Intent;
import android.net.Uri;

import com.velsavan.social.share.ShareListener;

/**
 * Sharing through the system chooser, which lets the user pick the app.
 */
public class ShareAll extends ShareBase {
    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public boolean isInstall() {
        return true;
    }

    @Override
    public void share(String subject, String text, Uri localBitmap, ShareListener listener) {
        getActivity().startActivity(Intent.createChooser(sendIntent(subject, text, localBitmap), subject));
        // Success is reported as soon as the chooser starts, before the user picks an app.
        if (listener != null) {
            listener.shareSuccessCallback();
        }
    }
}

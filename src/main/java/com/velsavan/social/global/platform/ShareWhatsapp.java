/*
 * Shares through the inherited shareWithIntent, targeting only the app whose package name is
 * stored in packageName, with the given subject, text and image.
 */
package com.velsavan.social.global.platform;

import android.net.Uri;

import com.velsavan.social.share.ShareListener;

public class ShareWhatsapp extends ShareBase {

    private static String packageName = "com.whatsapp";

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void share(String subject, String text, Uri localBitmap, ShareListener listener) {
        shareWithIntent(packageName, subject, text, localBitmap, listener);
    }

}

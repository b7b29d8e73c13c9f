/*
 * Hands the subject, text and image Uri to the inherited shareWithIntent, aimed at the one app
 * package held in packageName.
 */
package com.velsavan.social.global.platform;

import android.net.Uri;

import com.velsavan.social.share.ShareListener;

public class ShareTwitter extends ShareBase {
    private static String packageName = "com.twitter.android";

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void share(String subject, String text, Uri localBitmap, ShareListener listener) {
        shareWithIntent(packageName, subject, text, localBitmap, listener);
    }
}

/*
 * Shares to a single fixed app package by handing the subject, text and image Uri to the inherited
 * intent-based share helper.
 */
package com.velsavan.social.global.platform;

import android.net.Uri;

import com.velsavan.social.share.ShareListener;

public class ShareIntagram extends ShareBase {
    private static String packageName = "com.instagram.android";

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void share(String subject, String text, Uri localBitmap, ShareListener listener) {
        shareWithIntent(packageName, subject, text, localBitmap, listener);
    }
}

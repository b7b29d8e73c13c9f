/*
 * The base class for share targets. Subclasses name a package and implement share. This class
 * supplies the activity from the social share manager and an installed check through the package
 * manager. It also builds a send intent with subject and text, plus an image stream with read
 * permission when a URI is given. shareWithIntent combines these for one package and reports the
 * outcome to the listener.
 */
package com.velsavan.social.global.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velsavan.core.LogTool;
import com.velsavan.social.SocialManager;
import com.velsavan.social.share.ShareListener;

/**
 * Sharing to one app: whether it is installed, and a send intent addressed to it.
 */
public abstract class ShareBase {
    public abstract String getPackageName();

    public abstract void share(String subject, String text, Uri localBitmap, ShareListener listener);

    public Activity getActivity() {
        return SocialManager.getInstance().getShareManager().getActivity();
    }

    public boolean isInstall() {
        try {
            getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected Intent sendIntent(String subject, String text, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(uri != null ? "image/*" : "text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        if (uri != null) {
            // The grant lets the receiving app read the content URI without holding a permission
            // for it.
            intent.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Sends the share to the app; an app that is not installed is a failure.
     */
    public void shareWithIntent(String packageName, String subject, String text, Uri uri, ShareListener listener) {
        boolean shared = false;
        try {
            // The lookup comes first, so an absent app is a failure and nothing is started;
            // setPackage then keeps the intent from reaching any other app.
            getActivity().getPackageManager().getPackageInfo(packageName, 0);
            getActivity().startActivity(sendIntent(subject, text, uri).setPackage(packageName));
            shared = true;
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            LogTool.e("ZSOCIAL:", "share to %s failed: %s", packageName, e.toString());
        }
        // When a listener is given, exactly one callback fires. An exception other than the two
        // caught ones propagates without any callback.
        if (listener != null) {
            if (shared) {
                listener.shareSuccessCallback();
            } else {
                listener.shareFailedCallback();
            }
        }
    }
}

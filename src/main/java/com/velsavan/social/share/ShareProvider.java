/*
 * Abstract base for share back ends keyed by an integer platform type: subclasses report support
 * and install state, get set up from an activity and a JSON config, share to one platform or to
 * all, and take activity results.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

public abstract class ShareProvider {

    protected static final int REQUEST_SHARE_PERMISSION = 20001;
    /**
     * Public, and replaced wholesale by setShareListener; a null argument is stored as given.
     */
    public ShareListener shareListener;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public abstract boolean isSupport(int socialPlatformType);

    public abstract void init(Activity activity, JsonObject configObj);

    public abstract void showDebugView(Activity activity);

    public abstract boolean isInstall(int socialPlatformType);

    public abstract void shareToPlatform(int socialPlatformType, String source, String data, String link);

    public abstract void shareToAll(String title, String source, String data, String link);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}

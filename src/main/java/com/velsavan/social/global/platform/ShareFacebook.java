/*
 * Shares an image through the Facebook SDK share dialog and falls back to the inherited intent
 * share, aimed at the Facebook app package, when the dialog reports an error. One static
 * CallbackManager serves all instances. The host must forward activity results to the static
 * onActivityResult for success, cancel or error to reach the listener.
 */
package com.velsavan.social.global.platform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavan.social.share.ShareListener;

public class ShareFacebook extends ShareBase {

    private static String facebookPackageName = "com.facebook.katana";

    /**
     * Created lazily on the first share once the SDK is initialized; while it is null,
     * onActivityResult ignores results.
     */
    private static CallbackManager callbackManager;

    public static String getFacebookPackageName() {
        return facebookPackageName;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getPackageName() {
        return facebookPackageName;
    }

    @Override
    public void share(final String subject, final String text, final Uri localBitmap, final ShareListener shareListener) {
        if (callbackManager == null) {
            if (FacebookSdk.isInitialized())
                callbackManager = CallbackManager.Factory.create();
        }

        // Only the image Uri goes into the dialog content; subject and text are used only by the
        // intent fallback.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(localBitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        ShareDialog shareDialog = new ShareDialog(getActivity());
        // Each share registers a fresh callback on a new dialog, so the outcome goes to the
        // listener passed to this call, and a cancel is reported through shareFailedCallback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareListener != null) {
                    shareListener.shareSuccessCallback();
                }
            }

            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.shareFailedCallback();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("ZSOCIAL:", "Share to facebook error, will try to share with intent : " + error.getLocalizedMessage());
                shareWithIntent(getFacebookPackageName(), subject, text, localBitmap, shareListener);
            }
        });

        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
}

// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
// The share dialog opens the SDK's share screen (FacebookActivity) for a result: OK shared,
// cancelled cancelled, and an "error" extra failed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final String SHARE_ACTION = "com.facebook.sdk.SHARE";

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(SHARE_ACTION);
        if (content instanceof SharePhotoContent && !((SharePhotoContent) content).photos.isEmpty()) {
            intent.setData(((SharePhotoContent) content).photos.get(0).imageUrl);
        }
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}

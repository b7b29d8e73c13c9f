/*
 * share builds an ACTION_SEND intent with the subject and body and, when a path is given, the file
 * as a FileProvider content uri, then starts a chooser with it. The outcome goes to the listener's
 * onNativeShareResult: true once the chooser is started, false with a reason when the file is
 * missing or an exception is thrown.
 */
package com.tortanix.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system share sheet with a subject, a body and an optional file, which is handed on as
 * a content uri of the app's FileProvider.
 */
public class NativeShare {
    private static final String TAG = "NativeShare";

    public static void share(String item, String subject, String body, String mime, UtilsListener listener) {
        Activity activity = Utils.getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An empty or null mime falls back to text/plain.
        intent.setType(TextUtils.isEmpty(mime) ? "text/plain" : mime);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            // An empty item means a text-only share.
            if (!TextUtils.isEmpty(item)) {
                File file = new File(item);
                if (!file.isFile()) {
                    report(listener, false, "file does not exist: " + item);
                    return;
                }
                // The authority is the package name plus .fileprovider, and the file must lie
                // under one of that provider's configured paths; otherwise getUriForFile throws
                // and the catch reports the error.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // This lets the receiving app read the content uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Utils.safedk_Activity_startActivity(activity, Intent.createChooser(intent, subject));
            report(listener, true, "");
        } catch (Exception e) {
            Log.e(TAG, "share failed", e);
            report(listener, false, String.valueOf(e.getMessage()));
        }
    }

    private static void report(UtilsListener listener, boolean succeed, String message) {
        if (listener != null) {
            listener.onNativeShareResult(succeed, message);
        }
    }
}

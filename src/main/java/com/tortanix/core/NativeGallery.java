/*
 * saveMedia copies a file at a path into the shared image or video collection of MediaStore and
 * reports the outcome to the listener's onSaveMediaResult. Below Android 10, without the write
 * permission, it parks the save as a Runnable in static fields and requests the permission. The
 * activity must forward its permission results to onRequestPermissionsResult, which then runs or
 * drops the parked save. Only one save waits at a time, so a second call before the answer
 * replaces the first.
 */
package com.tortanix.core;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Copies an image or video file into the device gallery through MediaStore. Below Android 10 that
 * needs the storage permission, which is asked for first; its answer comes back through
 * onRequestPermissionsResult.
 */
public class NativeGallery {
    private static final String TAG = "NativeGallery";
    public static final int REQUEST_PERMISSION_WRITE_STORAGE = 10002;

    /**
     * The save waiting on the permission answer, and its listener. Both are set together and
     * cleared together before the save runs, so a repeated result for the same request code finds
     * nothing and is ignored.
     */
    private static Runnable pendingSave;
    private static UtilsListener pendingListener;

    public static void saveMedia(final String title, final String filename, final boolean isImage, final UtilsListener listener) {
        final Activity activity = Utils.getActivity();
        // From Android 10 (Q), inserting into MediaStore needs no storage permission, so the check
        // applies only below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingSave = () -> save(activity, title, filename, isImage, listener);
            pendingListener = listener;
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_STORAGE);
            return;
        }
        save(activity, title, filename, isImage, listener);
    }

    /**
     * Gets every permission result of the activity; only its own request code is answered.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results that come with nothing pending, are left
        // alone.
        if (requestCode != REQUEST_PERMISSION_WRITE_STORAGE || pendingSave == null) {
            return;
        }
        // The pending state is cleared before the save runs, so each request runs its save at most
        // once.
        Runnable save = pendingSave;
        UtilsListener listener = pendingListener;
        pendingSave = null;
        pendingListener = null;
        // Only the first result is checked, since one permission was requested. An empty array, as
        // a cancelled request gives, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save.run();
        } else {
            report(listener, false, "permission denied");
        }
    }

    /**
     * Inserts a row into the image or video collection, then streams the file's bytes into it; the
     * row is deleted again if the copy fails.
     */
    private static void save(Context context, String title, String filename, boolean isImage, UtilsListener listener) {
        File file = new File(filename);
        if (!file.isFile()) {
            report(listener, false, "file does not exist: " + filename);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The MIME type is guessed from the file extension. When it is unknown, for example for a
        // name with no extension, the column is left out.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }
        // RELATIVE_PATH exists only from Android 10. It files images under Pictures and videos
        // under Movies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        }
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // A null uri means the provider refused the row, so there is nothing to write to or
        // delete.
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            report(listener, false, "the gallery refused " + title);
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, and each pass writes only the n bytes read.
            // For example, a 20000-byte file is written as 8192, 8192 and 3616 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "save " + filename + " failed", e);
            // The partly written row is deleted so that a failed copy leaves no broken entry in
            // the gallery.
            resolver.delete(uri, null, null);
            // String.valueOf turns a null exception message into the text "null", so null is never
            // passed on.
            report(listener, false, String.valueOf(e.getMessage()));
            return;
        }
        report(listener, true, uri.toString());
    }

    /**
     * A null listener is allowed; the result is then dropped.
     */
    private static void report(UtilsListener listener, boolean succeed, String message) {
        if (listener != null) {
            listener.onSaveMediaResult(succeed, message);
        }
    }
}

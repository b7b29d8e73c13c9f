/*
 * Shares content to global platforms. init registers one ShareBase per platform code in a map.
 * shareToPlatform looks a code up there on the UI thread, turns an optional local file into a
 * FileProvider content URI, and passes it with the texts and shareListener to that implementation.
 * shareToAll chooses between the registered system entry and a chooser built with IntentShare,
 * whose outcome comes back through IntentShareCallback. Each share path first checks the activity
 * saved by init and reports failure through shareListener when it is null.
 */
package com.velsavan.social.global;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.global.platform.ShareAll;
import com.velsavan.social.global.platform.ShareBase;
import com.velsavan.social.global.platform.ShareDiscord;
import com.velsavan.social.global.platform.ShareFacebook;
import com.velsavan.social.global.platform.ShareIntagram;
import com.velsavan.social.global.platform.ShareTwitter;
import com.velsavan.social.global.platform.ShareWhatsapp;
import com.velsavan.social.global.ui.GlobalShareDebugActivity;
import com.velsavan.social.share.ShareProvider;

import fr.tvbarthel.intentshare.IntentShare;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalShareProvider extends ShareProvider {
  private static final String TAG = SocialConstant.TAG;
  /**
   * Keyed by SocialConstant share-type codes; null until init runs.
   */
  public Map<Integer, ShareBase> platforms;
  public Activity activity;

  public Activity getActivity() {
    return this.activity;
  }

  @Override
  public void init(Activity activity, JsonObject config) {
    this.activity = activity;

    // Each init builds a new map, which replaces any earlier registrations. Six codes are
    // registered, so SHARE_PLATFORM_FACEBOOK_MESSENGER and the codes below 2001 have no entry, and
    // isSupport returns false for them.
    platforms = new HashMap<Integer, ShareBase>();
    platforms.put(SocialConstant.SHARE_PLATFORM_FACEBOOK, new ShareFacebook());
    platforms.put(SocialConstant.SHARE_PLATFORM_TWITTER, new ShareTwitter());
    platforms.put(SocialConstant.SHARE_PLATFORM_INSTAGRAM, new ShareIntagram());
    platforms.put(SocialConstant.SHARE_PLATFORM_WHATSAPP, new ShareWhatsapp());
    platforms.put(SocialConstant.SHARE_PLATFORM_DISCORD, new ShareDiscord());
    platforms.put(SocialConstant.SHARE_PLATFORM_ALL, new ShareAll());

    LogTool.i(TAG, "GlobalShareProvider.init succeed. %d share implementations registered.", platforms.size());
  }

  @Override
  public boolean isInstall(int shareType) {
    // For share to platform, make easy to check
    boolean re = false;
    // For an unregistered code, get returns null and the call throws; the catch turns that into a
    // logged error and a false result. Before init, the null map also ends up here.
    try {
      re = platforms.get(shareType).isInstall();
    } catch (Exception e) {
      LogTool.e(TAG, "isInstall checking, unrecognized platformType: %d", shareType);
    }

    return re;
  }

  @Override
  public boolean isSupport(int shareType) {
    return platforms.containsKey(shareType);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the Facebook implementation receives activity results, through its static handler.
    ShareFacebook.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void shareToAll(String title, String text, String contentUrl, String filePath) {
    Activity currentActivity = getActivity();
    if (currentActivity == null) {
      if (shareListener != null) shareListener.shareFailedCallback();
      LogTool.e(TAG, "Share failed, init social manager first");
      return;
    }

    // On Android 11 (API 30) and later without QUERY_ALL_PACKAGES, the share goes to the
    // SHARE_PLATFORM_ALL entry. Below API 30, or with the permission granted, it uses the
    // IntentShare chooser. shareToPlatform takes no URL, so contentUrl is not passed on the first
    // path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.QUERY_ALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
      shareToPlatform(SocialConstant.SHARE_PLATFORM_ALL, title, text, filePath);
    } else {
      shareByIntent(title, text, contentUrl, filePath);
    }
  }

  @Override
  public void shareToPlatform(final int platform, final String title, final String text, final String filePath) {
    if (getActivity() == null) {
      if (shareListener != null) shareListener.shareFailedCallback();
      LogTool.e(TAG, "Share failed, init social manager first");
      return;
    }

    // The work is posted to the UI thread, so the unsupported-platform failure is reported through
    // shareListener rather than returned to the caller.
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        Uri fileUri = null;
        // An empty path means no attachment. A path to a missing file is logged, and the share
        // goes on with a null fileUri. FileProvider.getUriForFile needs a provider declared with
        // the authority "<package>.fileprovider".
        if (!filePath.isEmpty()) {
          File file = new File(filePath);
          if (file.exists()) {
            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
          } else {
            LogTool.e(TAG, "Share file doesn't exist.");
          }
        }

        ShareBase platformInterface = platforms.get(platform);
        if (platformInterface == null) {
          if (shareListener != null) shareListener.shareFailedCallback();
          LogTool.e(TAG, "Share failed, not support platform.");
          return;
        }
        platformInterface.share(title, text, fileUri, shareListener);
      }
    });
  }

  @Override
  public void showDebugView(final Activity currentActivity) {
    currentActivity.runOnUiThread(new Runnable() {
      public void run() {
        Intent i = new Intent(currentActivity, GlobalShareDebugActivity.class);
        currentActivity.startActivity(i);
      }
    });
  }

  private void shareByIntent(String title, String text, String contentUrl, String filePath) {
    final Activity currentActivity = getActivity();
    if (currentActivity == null) {
      if (shareListener != null) shareListener.shareFailedCallback();
      LogTool.e(TAG, "Share failed, init social manager first");
      return;
    }

    currentActivity.runOnUiThread(() -> {
          try {
            String allText = title + " " + text + " " + contentUrl;
            // allText joins the three strings with single spaces: title "Hi", text "Play" and
            // contentUrl "x.io" give "Hi Play x.io". That string goes to d and e, the title goes
            // to c, and text plus URL ("Play x.io") goes to b. Two ExtraProvider entries are added
            // for the packages com.facebook.katana and com.facebook.orca.
            IntentShare intentShare = IntentShare
                .a(currentActivity)
                .d(allText)
                .c(title)
                .b(text + " " + contentUrl)
                .e(allText)
                .a(new IntentShare.ExtraProvider("com.facebook.katana").b())
                .a(new IntentShare.ExtraProvider("com.facebook.orca").b());

            // local file to uri
            Uri fileUri = null;
            if (!filePath.isEmpty()) {
              File file = new File(filePath);
              if (file.exists()) {
                fileUri = FileProvider.getUriForFile(currentActivity, currentActivity.getPackageName() + ".fileprovider", file);
              } else {
                LogTool.e(TAG, "Share file doesn't exist.");
              }
            }
            // The file URI is attached only when the file was found.
            if (fileUri != null) {
              intentShare.b(fileUri);
            }

            // Inside the lambda, this is still the enclosing GlobalShareProvider, so
            // IntentShareCallback reads its shareListener when the result arrives.
            intentShare
                .a(new IntentShareCallback(this))
                .b();
          } catch (Exception e) {
            // Any exception while building or launching the share is reported as a failure and
            // logged with Log rather than LogTool.
            if (shareListener != null) shareListener.shareFailedCallback();
            Log.e(TAG, "native error: " + e.toString());
          }

        }
    );
  }
}

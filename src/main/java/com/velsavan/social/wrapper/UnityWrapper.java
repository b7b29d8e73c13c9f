/*
 * Static entry point that forwards calls to the login and share managers reached through
 * SocialManager.getInstance(). init must come first: it stores the activity that login and
 * showDebugView need. It also posts a task to the SDK handler that installs a share listener,
 * which relays success and failure to the caller's listener, again through that handler. The other
 * methods are thin pass-throughs, so their results and callbacks come from the managers.
 */
package com.velsavan.social.wrapper;

import android.app.Activity;
import android.util.Log;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.social.SocialManager;
import com.velsavan.social.login.SocialCallback;
import com.velsavan.social.share.ShareListener;

public class UnityWrapper {

    /**
     * Null until init runs and overwritten by each later init; login and showDebugView refuse to
     * work while it is null.
     */
    public static Activity activity;

    /**
     * The share listener is installed later, when the posted task runs on the SDK handler, not
     * before init returns; a null shareListener still installs the relay, whose callbacks then do
     * nothing.
     */
    public static void init(Activity activityReference, ShareListener shareListener) {

        LogTool.e("UnityWrapper", "UnityWrapper init SocialManager");
        Log.e("UnityWrapper", "setGameActivity: " + activityReference);

        activity = activityReference;

        Runnable task = new Runnable() {
            @Override
            public final void run() {

                SocialManager.getInstance().getShareManager().setShareListener(new ShareListener() {
                    @Override
                    public final void shareSuccessCallback() {
                        if (shareListener == null) {
                            return;
                        }
                        Runnable runnable = new Runnable() {
                            @Override
                            public final void run() {
                                shareListener.shareSuccessCallback();
                            }
                        };
                        // Re-posting makes the caller's listener run on the SDK handler's thread,
                        // whichever thread the share manager reports from.
                        ZenApp.INSTANCE.getSDKHandler().post(runnable);
                    }

                    @Override
                    public final void shareFailedCallback() {
                        if (shareListener == null) {
                            return;
                        }
                        Runnable runnable = new Runnable() {
                            @Override
                            public final void run() {
                                shareListener.shareFailedCallback();
                            }
                        };
                        ZenApp.INSTANCE.getSDKHandler().post(runnable);
                    }
                });
            }
        };
        ZenApp.INSTANCE.getSDKHandler().post(task);

    }

    /**
     * This and the other login queries below skip the stored-activity check that login makes.
     */
    public static boolean isLoggedIn(int socialPlatformType) {
        return SocialManager.getInstance().getLoginManager().isLoggedIn(socialPlatformType);
    }

    public static boolean isSupportLogin(int socialPlatformType) {
        return SocialManager.getInstance().getLoginManager().isSupport(socialPlatformType);
    }

    public static void login(int socialPlatformType, SocialCallback listener) {
        // Without an activity the listener is told of failure at once instead of the call reaching
        // the login manager; listener is called directly here, so it must be non-null.
        if (activity == null) {
            LogTool.e("UnityWrapper", "login failed, no valid activity.");
            listener.onOperationFinished(false, "no valid activity, init must be called first.");
            return;
        }

        SocialManager.getInstance().getLoginManager().login(socialPlatformType, listener, activity);
    }

    public static void logout(int socialPlatformType) {
        SocialManager.getInstance().getLoginManager().logout(socialPlatformType);
    }

    public static void getUserInfo(int socialPlatformType, SocialCallback listener) {
        SocialManager.getInstance().getLoginManager().getUserInfo(socialPlatformType, listener);
    }

    public static void getFriendsInfo(int socialPlatformType, SocialCallback listener) {
        SocialManager.getInstance().getLoginManager().getFriendsInfo(socialPlatformType, listener);
    }

    public static String getUserId(int socialPlatformType) {
        return SocialManager.getInstance().getLoginManager().getUserId(socialPlatformType);
    }

    public static String getLoginData(int socialPlatformType) {
        return SocialManager.getInstance().getLoginManager().getLoginData(socialPlatformType);
    }

    /**
     * Asks the share manager, not the login manager; isSupportLogin is the login-side check.
     */
    public static boolean isSupport(int socialPlatformType) {
        return SocialManager.getInstance().getShareManager().isSupport(socialPlatformType);
    }

    public static void showDebugView() {
        // Copied to a local so the posted runnable uses the activity seen now, even if init
        // replaces the static field before it runs.
        Activity currentActivity = activity;
        if (currentActivity == null) {
            LogTool.e("UnityWrapper", "showDebugView failed, no valid activity.");
            return;
        }
        // The debug view is shown on that activity, from its UI thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SocialManager.getInstance().getShareManager().showDebugView(currentActivity);
            }
        });
    }

    public static boolean isInstall(int socialPlatformType) {
        return SocialManager.getInstance().getShareManager().isInstall(socialPlatformType);
    }

    public static void shareToPlatform(int socialPlatformType, String title, String data) {
        // title fills both the second and the third argument of the four-argument overload.
        shareToPlatform(socialPlatformType, title, title, data);
    }

    public static void shareToPlatform(int socialPlatformType, String title, String source, String data) {
        SocialManager.getInstance().getShareManager().shareToPlatform(socialPlatformType, title, source, data);
    }

    public static void shareToAll(String title, String tips, String source, String data) {
        SocialManager.getInstance().getShareManager().shareToAll(title, tips, source, data);
    }
}

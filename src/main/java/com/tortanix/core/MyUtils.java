/*
 * Static helpers called from Unity that act on UnityPlayer.currentActivity: opening a web view,
 * vibration, Google sign-in and sign-out through Credential Manager, sharing a file through a
 * FileProvider, and notification permission checks and settings. Google sign-in results reach the
 * single static listener stored by SetListener, so it has to be set before googleSignIn for
 * results to arrive. The permission helpers take their listener as an argument instead. Activity
 * launches go through the two wrapper methods at the end, which log the call and skip null
 * intents.
 */
package com.tortanix.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Objects;

public class MyUtils extends Utils {
    /**
     * Request code passed with the web view activity launch in openUrl.
     */
    private static final int REQUEST_CODE = 10000;

    /**
     * A process-wide value that starts empty, with no synchronization between the setter and the
     * getter.
     */
    private static String Deeplink = "";
    public static void setDeeplink(String deeplink) {
        MyUtils.Deeplink = deeplink;
    }
    public static String getDeeplink() {
        return MyUtils.Deeplink;
    }

    /**
     * Starts SimpleWebViewActivity for a result, passing the address under the "url" extra.
     */
    public static void openUrl(String url)
    {
        Intent simpleWebViewIntent = new Intent(UnityPlayer.currentActivity, SimpleWebViewActivity.class);
        simpleWebViewIntent.putExtra("url", url);
        safedk_Activity_startActivityForResult(UnityPlayer.currentActivity, simpleWebViewIntent, REQUEST_CODE);
    }

    /**
     * Asks for VIBRATE when either check reports it as not granted; 10001 is the request code, and
     * the answer goes to the current activity's permission result callback.
     */
    public static void requestVibratePermission() {
        final Activity activity = UnityPlayer.currentActivity;
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(
                                activity,
                                Manifest.permission.VIBRATE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] {Manifest.permission.VIBRATE},
                    10001);
        }
    }

    /**
     * From Android O on, amp must be between 1 and 255 or VibrationEffect.DEFAULT_AMPLITUDE, or
     * createOneShot throws; below O it is ignored.
     */
    public static void vibrate(long milliseconds, int amp) {
        Vibrator vibrator =
                (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // on low Android version, just use system vibrator
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(milliseconds);
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amp));
            }
        }
    }

    /**
     * From Android Q on, predefinedEffect 2, 6, 7 and 8 play double click, tick, heavy click and
     * click and return. Any other value, or an older release, plays the waveform, so 7 on Android
     * Q is a heavy click, but on Android P it plays the pattern.
     */
    public static void vibrate(long[] pattern, int[] amplitudes, int repeat, int predefinedEffect) {
        Vibrator vibrator =
                (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            if (predefinedEffect > 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (predefinedEffect == 2) {
                    vibrator.vibrate(
                            VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK));
                    return;
                }

                if (predefinedEffect == 6) {
                    vibrator.vibrate(
                            VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                    return;
                }

                if (predefinedEffect == 7) {
                    vibrator.vibrate(
                            VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                    return;
                }

                if (predefinedEffect == 8) {
                    vibrator.vibrate(
                            VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                    return;
                }
            }

            // pattern holds timings in milliseconds, and amplitudes must match its length; repeat
            // is an index into pattern to loop from, or -1 to play once. Below O the amplitudes
            // are dropped.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, repeat);
            } else {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));
            }
        }
    }

    /**
     * False when the vibrator service is unavailable, otherwise whether the device has vibrator
     * hardware.
     */
    public static boolean isSupportVibration() {
        Vibrator vibrator =
                (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            return vibrator.hasVibrator();
        }

        return false;
    }

    /**
     * Returns the system haptic feedback setting, 1 when enabled, and 0 when disabled or when the
     * setting is absent.
     */
    public static int canVibrate() {
        return Settings.System.getInt(
                UnityPlayer.currentActivity.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED,
                0);
    }

    public static String hasCrashRecord()
    {
        return CrashManager.getInstance().hasCrashRecord();
    }

    public static void SetListener(MyUtilsListener listener)
    {
        myUtilsListener = listener;
    }

    /**
     * Shared by both sign-in callbacks; while it is null, sign-in results are dropped.
     */
    private static MyUtilsListener myUtilsListener;

    /**
     * Asks Credential Manager for a Sign in with Google credential tied to serverClientId.
     * Runnable::run makes the callback run on whichever thread delivers it. The CancellationSignal
     * is not kept, so the request cannot be cancelled from here.
     */
    public static void googleSignIn(String serverClientId)
    {
        Activity activity = UnityPlayer.currentActivity;
        GetSignInWithGoogleOption signInWithGoogleOption =
                new GetSignInWithGoogleOption.Builder(serverClientId).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();
        CredentialManager credentialManager = CredentialManager.create(activity);
        credentialManager.getCredentialAsync(
                activity,
                request,
                new CancellationSignal(),
                Runnable::run,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(@NonNull GetCredentialResponse response) {
                        Credential credential = response.getCredential();
                        try {
                            GoogleIdTokenCredential googleIdTokenCredential;
                            // A credential may arrive already typed, or as a generic one whose
                            // type string names a Google ID token and whose data is parsed by
                            // createFrom; any other type is reported as a failure with its class
                            // and type.
                            if (credential instanceof GoogleIdTokenCredential) {
                                googleIdTokenCredential = (GoogleIdTokenCredential) credential;
                            } else {
                                if (!"com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                                        .equals(credential.getType())) {
                                    if (myUtilsListener != null) {
                                        String credentialInfo = credential.getClass().getName() + ":" + credential.getType();
                                        myUtilsListener.OnGoogleSignInDone(false, "Unexpected type of credential " + credentialInfo);
                                    }
                                    return;
                                }
                                googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                            }
                            String idToken = googleIdTokenCredential.getIdToken();
                            // On success the token is reported first, and then the account id,
                            // display name and picture address, which is an empty string when
                            // there is no picture.
                            if (myUtilsListener != null) {
                                myUtilsListener.OnGoogleSignInDone(true, idToken);
                                String imageUri = googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : "";
                                myUtilsListener.OnGoogleSignInDone2(googleIdTokenCredential.getId(), googleIdTokenCredential.getDisplayName(), imageUri);
                            }
                        } catch (Exception e) {
                            if (myUtilsListener != null) {
                                myUtilsListener.OnGoogleSignInDone(false, "Exception, " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        if (myUtilsListener != null) {
                            // The failure text is the exception's type string and message joined
                            // by a colon.
                            myUtilsListener.OnGoogleSignInDone(false, e.getType() + ":" + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Clears the stored credential state so the next sign-in starts fresh. Nothing is sent to the
     * listener: success is ignored and errors are only logged.
     */
    public static void googleSignOut()
    {
        Activity activity = UnityPlayer.currentActivity;
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        CredentialManager credentialManager = CredentialManager.create(activity);
        CancellationSignal cancellationSignal = new CancellationSignal();
        credentialManager.clearCredentialStateAsync(
                clearRequest,
                cancellationSignal,
                Runnable::run,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(@NonNull Void result) {
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        Log.e("Utils", "Unexpected type of credential");
                    }
                }
        );
    }

    /**
     * The exception is uncaught on a new thread, so the default uncaught-exception handler
     * receives it.
     */
    public static void forceNativeCrash() {
        new Thread(new Runnable() {
            public void run() {  
                throw new RuntimeException("Debug Native Crash");
            }  
        }).start();
    }

    /**
     * Shares the file at path through the system chooser. A missing path or a directory is logged
     * and ignored.
     */
    public static void share(String path)
    {
        File file = new File(path);
        if (!file.exists() || !file.isFile())
        {
            Log.e("Utils", "shareFile failed, file does not exist or is not a file: " + file.getAbsolutePath());
            return;
        }

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installs a VM policy built with no checks, replacing whatever VM policy was set
            // before.
            StrictMode.setVmPolicy(builder.build());
            Activity activity = UnityPlayer.currentActivity;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            // The authority is the package name plus ".fileprovider"; if no provider with that
            // authority covers the file, getUriForFile throws and the catch below logs it.
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                            activity,
                            Objects.requireNonNull(activity.getPackageName()) + ".fileprovider",
                            file));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share file");
            // NEW_TASK is set on the shared intent, and the read grant lets the receiving app open
            // the content URI.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            safedk_Activity_startActivity(
                    activity, Intent.createChooser(shareIntent, "shareFile"));
        } catch (Exception e) {
            Log.e("Utils", e.getLocalizedMessage());
        }
    }

    /**
     * Reports the current status with request code 0 without prompting the user.
     */
    public static void getNotificationSettings(MyUtilsListener utilsListener) {
        getNotificationPermissionStatus(0, utilsListener);
    }

    /**
     * When PermissionUtil reports the Android 13 target, the notification permission is requested
     * at runtime; otherwise the current status is reported with request code 1, which separates
     * this fallback from the plain query in getNotificationSettings.
     */
    public static void requestNotificationPermission(MyUtilsListener utilsListener)
    {
        if (PermissionUtil.isTargetVersion33()) {
            PermissionUtil.requestPermission(new String[] {PermissionUtil.getNotificationsPermissionName()}, PermissionUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, utilsListener);
        } else {
            getNotificationPermissionStatus(1, utilsListener);
        }
    }

    /**
     * The O-and-later branch passes the package through EXTRA_APP_PACKAGE, while older releases
     * get the "app_package" and "app_uid" extras. If starting the settings screen throws, the
     * catch opens the app's details settings page instead.
     */
    public static void openNotificationSettings() {
        try {

            Intent intent = new Intent();

            String packageName = getActivity().getPackageName();
            int uid = getActivity().getApplicationInfo().uid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);

            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
            }
            safedk_Activity_startActivity(getActivity(), intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            safedk_Activity_startActivity(getActivity(), intent);
        }
    }

    /**
     * Sends nothing when utilsListener is null; otherwise passes the caller's request code,
     * REQUEST_PERMISSION_POST_NOTIFICATIONS as the permission id and a status string from
     * PermissionUtil.
     */
    private static void getNotificationPermissionStatus(int requestCode, MyUtilsListener utilsListener) {
        String status = PermissionUtil.getPermissionStatus(new String[] {PermissionUtil.getNotificationsPermissionName()});
        if (utilsListener != null) {
            if (!PermissionUtil.isTargetVersion33() && status != "authorized") {
                utilsListener.onCheckPermission(requestCode, PermissionUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, "denied");
            } else {
                utilsListener.onCheckPermission(requestCode, PermissionUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, status);
            }
        }
    }

    /**
     * Logs the call through Logger, then does nothing for a null intent; otherwise it starts the
     * activity for a result with requestCode.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode){
Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
if(intent == null)
return;
activity.startActivityForResult(intent, requestCode);}


    
    /**
     * Same as the wrapper above, but starts the activity without asking for a result.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent){
Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
if(intent == null)
return;
activity.startActivity(intent);}
}

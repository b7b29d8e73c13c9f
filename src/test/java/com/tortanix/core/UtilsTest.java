/*
 * Robolectric tests of the Utils and MyUtils helpers that the game calls: vibration, Google
 * sign-in through the credentials library, sharing through the file provider, gallery saves, the
 * GDPR dialog, email, rating, the in-app web page, device information and exit. setUp builds a
 * fresh ZGameActivity and registers it with Utils, because the helpers act through the registered
 * activity, and clears the dialog kept in a static field. Results come back through one
 * UtilsListener that records each callback as a string in answers, so a test checks the order and
 * content of every callback at once; the sign-in tests use ZGameActivityTest.RecordingListener
 * instead.
 */
package com.tortanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.prirovik.deco.ZGameActivity;
import com.prirovik.deco.ZGameActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @org.junit.After
    public void endProcess() throws Exception {
        com.prirovik.deco.AppProcess.end();
    }
    private ZGameActivity activity;
    private final List<String> answers = new ArrayList<>();
    /**
     * Each callback appends one string: "agree", "url", "cancel", "share:<succeed>:<message>" or
     * "save:<succeed>:<message>".
     */
    private final UtilsListener listener = new UtilsListener() {
        @Override public void onGdprAgree() { answers.add("agree"); }
        @Override public void onOpenGdprUrl() { answers.add("url"); }
        @Override public void onGdprCancel() { answers.add("cancel"); }
        @Override public void onNativeShareResult(boolean succeed, String message) { answers.add("share:" + succeed + ":" + message); }
        @Override public void onSaveMediaResult(boolean succeed, String message) { answers.add("save:" + succeed + ":" + message); }
    };

    @Before
    public void setUp() throws Exception {
        // A device without the framework credential service (as before Android 14): the
        // credentials library uses the sign-in provider that the manifest names.
        ShadowServiceManager.setServiceAvailability(android.content.Context.CREDENTIAL_SERVICE, false);
        activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        Utils.setActivity(activity);
        // The GDPR dialog lives for the process; each test is a new one.
        java.lang.reflect.Field dialog = Utils.class.getDeclaredField("m_gdprDialog");
        dialog.setAccessible(true);
        // Set to null so the first showSystemGdpr call of the test builds a new dialog on this
        // test's activity instead of reusing the previous one.
        dialog.set(null, null);
    }

    /**
     * Writes the text as UTF-8 into the activity's files directory, a place the file provider can
     * share from.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Each share starts a chooser whose EXTRA_INTENT holds the real send intent; this unwraps it.
     * It consumes the next started activity, so call it once per share.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void vibrationRunsOneShotsAndEffects() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A one-shot of 120 ms at amplitude 80; the shadow reports the duration.
        MyUtils.vibrate(120, 80);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        // A waveform of timings and amplitudes; the vibrator is running afterwards.
        MyUtils.vibrate(new long[] {0, 50}, new int[] {0, 255}, -1, 2);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Four timings in, four out: the pattern reaches the vibrator with its length unchanged.
        MyUtils.vibrate(new long[] {0, 40, 60, 40}, new int[] {0, 200, 0, 200}, -1, 0);
        assertEquals(4, shadowOf(vibrator).getPattern().length);
        assertTrue(MyUtils.isSupportVibration());
        // canVibrate reports 1 once the system haptic feedback setting is on.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        assertEquals(1, MyUtils.canVibrate());
        // The permission request goes through the activity, which records the VIBRATE permission.
        MyUtils.requestVibratePermission();
        assertEquals(android.Manifest.permission.VIBRATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void googleSignInAnswersWithTokenAndProfile() {
        // A Google-type account on the device is what sign-in finds; the next test shows the
        // failure without one.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ana.gardener@example.com", "com.google"));
        List<String> signIn = new ArrayList<>();
        MyUtils.SetListener(new ZGameActivityTest.RecordingListener(signIn));
        MyUtils.googleSignIn("server-client-id.apps");
        // The credential result is delivered on the main looper, so it must be idled before
        // answers are read.
        ShadowLooper.idleMainLooper();
        // Two callbacks on success: the token first, then the profile.
        assertEquals(2, signIn.size());
        assertTrue(signIn.get(0).startsWith("signIn:true:"));
        // The token is a dot-separated string whose second part decodes from URL-safe Base64 and
        // contains the server client id passed in.
        String payload = signIn.get(0).split("\\.")[1];
        assertTrue(new String(android.util.Base64.decode(payload, android.util.Base64.URL_SAFE)).contains("server-client-id.apps"));
        // The profile id is the account name, the display name is its part before '@', and the
        // image URI is empty.
        assertEquals("profile:ana.gardener@example.com:ana.gardener:", signIn.get(1));
        MyUtils.googleSignOut();
    }

    @Test
    public void googleSignInWithoutAccountFails() {
        List<String> signIn = new ArrayList<>();
        MyUtils.SetListener(new ZGameActivityTest.RecordingListener(signIn));
        MyUtils.googleSignIn("server-client-id.apps");
        ShadowLooper.idleMainLooper();
        assertEquals(1, signIn.size());
        // The failure message carries the credential exception type for a missing credential.
        assertTrue(signIn.get(0).startsWith("signIn:false:android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL"));
    }

    @Test
    public void filesAreSharedThroughTheFileProvider() throws Exception {
        File picture = file("garden.png", "png");
        // The file is shared as a content URI under the app's file-provider authority, not as a
        // file path.
        MyUtils.share(picture.getPath());
        Uri uri = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prirovik.deco.fileprovider", uri.getAuthority());

        Utils.nativeShare(picture.getPath(), "My garden", "Look at it", "image/png", listener);
        Intent send = sharedIntent();
        assertEquals("image/png", send.getType());
        assertEquals("My garden", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look at it", send.getStringExtra(Intent.EXTRA_TEXT));
        // Both share paths produce the same URI for the same file.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app gets read access to the URI through this flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Success is reported with an empty message.
        assertEquals("[share:true:]", answers.toString());
    }

    @Test
    public void shareOfMissingFileFailsAndTextSharesAlone() {
        Utils.nativeShare("/no/such/file.png", "s", "b", "image/png", listener);
        // A missing file starts nothing and reports failure with the path in the message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Empty path and type share the text alone, typed text/plain.
        Utils.nativeShare("", "", "Just text", "", listener);
        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Failure then success, in call order.
        assertEquals("[share:false:file does not exist: /no/such/file.png, share:true:]", answers.toString());
    }

    @Test
    public void mediaIsCopiedIntoTheGallery() throws Exception {
        File video = file("clip.mp4", "video-bytes");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Registering a stream at the URI that the first insert yields lets the test read what the
        // helper copied into the gallery.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        Utils.saveVideoToGallery("My clip", video.getPath(), listener);
        // On success the message is the new gallery item's URI.
        assertEquals("[save:true:" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1]", answers.toString());
        assertEquals("video-bytes", gallery.toString("UTF-8"));
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("My clip", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Videos go under the Movies relative path, with the given title as display name.
        assertEquals("Movies", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        Utils.saveImageToGallery("Missing", "/no/such.png", listener);
        // A missing source file fails with the path in the message, as for sharing.
        assertEquals("save:false:file does not exist: /no/such.png", answers.get(1));
    }

    @Test
    public void gdprDialogAcceptsAndOpensTheUrl() {
        // Neutral opens the URL, positive agrees and negative cancels. The later calls show the
        // same dialog object again, which is why its buttons are clicked after each new call.
        Utils.showSystemGdpr("Privacy", "We care", "Read", "https://example.com/privacy", "Accept", "Reject", listener);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The click handlers' work is run by idling the main looper before results are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("https://example.com/privacy"), shadowOf(activity).getNextStartedActivity().getData());
        Utils.showSystemGdpr("Privacy", "We care", "Read", "https://example.com/privacy", "Accept", "Reject", listener);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Utils.showSystemGdpr("Privacy", "We care", "Read", "https://example.com/privacy", "Accept", "Reject", listener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[url, agree, cancel]", answers.toString());
        // After the cancel the dialog is no longer shown.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gdprDialogWithoutRejectTextHasNoRejectButton() {
        // A blank reject text (one space) hides the negative button.
        Utils.showSystemGdpr("Privacy", "We care", "Read", "https://example.com", "Accept", " ", listener);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // A call while the dialog is showing, null title included, leaves the existing dialog on
        // screen.
        Utils.showSystemGdpr(null, "m", "r", "u", "a", "b", listener);
        assertTrue(dialog.isShowing());
        // A recreated activity shows a dialog of its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Utils.setActivity(Robolectric.buildActivity(ZGameActivity.class).setup().get());
        Utils.showSystemGdpr("Privacy", "We care", "Read", "https://example.com", "Accept", " ", listener);
        // The new dialog differs from the first one and is showing.
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog && ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emailAndRatingOpenTheirApps() {
        // SENDTO with a bare "mailto:" URI, the address passed in the EXTRA_EMAIL array.
        Utils.sendEmail("Help", "It broke", "support@example.com");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // An empty address still returns true and starts an activity; that intent is consumed so
        // the next read gets the rating intent.
        assertTrue(Utils.trySendEmail("Help", "Again", ""));
        shadowOf(activity).getNextStartedActivity();
        Utils.rateApp("com.prirovik.deco");
        // Rating opens the store's details page for the given package id.
        assertEquals("market://details?id=com.prirovik.deco", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageOpensAndBackReturnsOk() {
        // The page is started for result with request code 10000, the code ZGameActivityTest
        // passes back to onActivityResult.
        MyUtils.openUrl("https://example.com/news");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        // The web page activity is built from the very intent that was started, so it loads the
        // URL that intent carries.
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(com.unity3d.player.R.id.x_web_view);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        // Back finishes the page and returns RESULT_OK.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void deviceInfoAndHelpers() {
        Locale saved = Locale.getDefault();
        try {
            // zh_TW gives "zh", zh_SG gives "zhs" with country "SG", and fr_FR gives "fr".
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh", Utils.getLanguage());
            Locale.setDefault(new Locale("zh", "SG"));
            assertEquals("zhs", Utils.getLanguage());
            assertEquals("SG", Utils.getCountryCode());
            Locale.setDefault(Locale.FRANCE);
            assertEquals("fr", Utils.getLanguage());
        } finally {
            // Restored so later tests in the same JVM see the original locale.
            Locale.setDefault(saved);
        }
        assertEquals(android.os.Build.MODEL, Utils.getDeviceName());
        assertEquals(android.os.Build.VERSION.RELEASE, Utils.getOSVersion());
        assertTrue(Utils.getSystemUpTime() >= 0);
        assertTrue(Utils.getFileSystemFreeSize() >= 0);
        // ANDROID_ID is returned as the UDID while an activity is registered; after
        // setActivity(null) the fallback argument comes back instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", Utils.getUDID("none"));
        assertEquals(String.class, Utils.GetClass("java.lang.String"));
        // An unknown class name yields null rather than an exception.
        assertNull(Utils.GetClass("no.such.Class"));
        boolean[] ran = {false};
        // The test already runs on the main thread, so the task runs before the call returns and
        // the flag is set.
        Utils.runOnUiThread(() -> ran[0] = true);
        assertTrue(ran[0]);
        Utils.setActivity(null);
        assertEquals("none", Utils.getUDID("none"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitFinishesAndEndsTheProcess() {
        SecurityManager saved = System.getSecurityManager();
        // A security manager that refuses System.exit turns the exit into an exception carrying
        // the status, so the JVM keeps running; checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Utils.exit();
            fail("exit returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
        // The activity is finishing although exit threw, so it was finished before System.exit(0)
        // was called.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests drive the social module the way the game does, through UnityWrapper. They
 * cover Facebook login, profile and friends lookups, shares to installed apps or the system
 * chooser, and the debug screens. A game activity is built before each test, which then waits
 * until the wrapper reports Facebook login and platform 2001 as supported. The process is ended
 * after each test. A Facebook flow is played by taking the activity the game started for a result,
 * building a FacebookActivity from it, filling its text fields and pressing a named button, then
 * sending its result back to the game. Answers land in one thread-safe list as ok:json strings or
 * as shared and share failed.
 */
package com.velsavan.social;

import static com.prirovik.deco.AppProcess.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovik.deco.AppProcess;
import com.prirovik.deco.ZGameActivity;
import com.velsavan.social.global.ui.GlobalShareDebugActivity;
import com.velsavan.social.login.SocialCallback;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.ui.SocialDebugActivity;
import com.velsavan.social.wrapper.UnityWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * This is the platform id passed to every login and lookup call in these tests.
     */
    private static final int FACEBOOK = 1003;
    /**
     * Intent action of the login screen, which facebookScreen asserts before building it.
     */
    private static final String LOGIN = "com.facebook.sdk.LOGIN";
    /**
     * The last intent started for a result is kept so that answer() can deliver the screen's
     * result against the same intent.
     */
    private ShadowActivity.IntentForResult started;
    private ZGameActivity activity;
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * A callback is stored as the success flag, a colon, then the JSON. A success therefore starts
     * with true: and its JSON begins after those five characters, which is why tests parse from
     * substring(5).
     */
    private final SocialCallback callback = (ok, json) -> answers.add(ok + ":" + json);
    private final ShareListener shareListener = new ShareListener() {
        @Override public void shareSuccessCallback() { answers.add("shared"); }
        @Override public void shareFailedCallback() { answers.add("share failed"); }
    };

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        // Setup is finished only once the wrapper reports both Facebook login and share platform
        // 2001 as supported.
        waitUntil(() -> UnityWrapper.isSupportLogin(FACEBOOK) && UnityWrapper.isSupport(2001));
    }

    @After
    public void endProcess() throws Exception {
        AppProcess.end();
    }

    /** The game's start: it hands over its activity and share listener, which the SDK thread applies. */
    private void initGame() throws InterruptedException {
        UnityWrapper.init(activity, shareListener);
        // A latch posted on the SDK handler after init runs only after the work init queued there
        // earlier. Awaiting it therefore guarantees the activity and listener are applied before a
        // test calls login or share.
        java.util.concurrent.CountDownLatch applied = new java.util.concurrent.CountDownLatch(1);
        com.velsavan.core.ZenApp.INSTANCE.getSDKHandler().post(applied::countDown);
        applied.await();
    }

    /** The Facebook screen that the game started for a result. */
    private FacebookActivity facebookScreen(String action) throws InterruptedException {
        // The screen may be started after the wrapper call returns, so the test polls for the
        // started-for-result intent. It then checks the intent's action so that a login is not
        // mistaken for a share.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
    }

    /**
     * Depth-first walk that adds each view before its children, so text fields come out in layout
     * order.
     */
    private static void collect(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The user types into the screen's fields, in order, and taps the button; the result goes back to the game. */
    private void answer(FacebookActivity screen, String button, String... typed) {
        List<View> views = new ArrayList<>();
        collect(screen.findViewById(android.R.id.content), views);
        int field = 0;
        for (View view : views) {
            // Only as many EditTexts as there are typed strings are filled, in order. Any later
            // fields keep their text.
            if (view instanceof EditText && field < typed.length) {
                ((EditText) view).setText(typed[field++]);
            }
        }
        // Every button whose label equals the given name is clicked.
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(button)) {
                view.performClick();
            }
        }
        // The click must finish the screen. Its result code and result intent are then delivered
        // to the game activity as if the screen had returned normally.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void logIn() throws InterruptedException {
        initGame();
        UnityWrapper.login(FACEBOOK, callback);
        // The third field holds a comma-separated friend list, which the friends lookup later
        // returns as two entries.
        answer(facebookScreen(LOGIN), "Log in", "Ana Gardener", "ana@example.com", "Bo, Cy");
        // logIn waits for exactly one answer and then clears the list, so callers count answers
        // from zero.
        waitUntil(() -> answers.size() == 1);
        answers.clear();
    }

    private File file(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 PNG written to the app's files directory gives the share tests a real image
            // file.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loginReadsTheUserAndLogsOut() throws Exception {
        assertFalse(UnityWrapper.isLoggedIn(FACEBOOK));
        assertEquals("", UnityWrapper.getLoginData(FACEBOOK));
        initGame();
        UnityWrapper.login(FACEBOOK, callback);
        // The name is left empty and the login still succeeds. A blank e-mail, in contrast, is
        // rejected in the error test.
        answer(facebookScreen(LOGIN), "Log in", "", "ana@example.com");
        waitUntil(() -> answers.size() == 1);
        JsonObject login = JsonParser.parseString(answers.get(0).substring(5)).getAsJsonObject();
        assertTrue(answers.get(0).startsWith("true:"));
        String userId = login.get("userId").getAsString();
        // The returned user id is all digits, and the wrapper's stored id and the login data's
        // token match the callback's JSON.
        assertTrue(userId, userId.matches("\\d+"));
        assertTrue(UnityWrapper.isLoggedIn(FACEBOOK));
        assertEquals(userId, UnityWrapper.getUserId(FACEBOOK));
        JsonObject data = JsonParser.parseString(UnityWrapper.getLoginData(FACEBOOK)).getAsJsonObject();
        assertEquals("Facebook", data.get("platformType").getAsString());
        assertEquals(login.get("token").getAsString(), data.get("token").getAsString());
        UnityWrapper.logout(FACEBOOK);
        assertFalse(UnityWrapper.isLoggedIn(FACEBOOK));
        assertEquals("", UnityWrapper.getLoginData(FACEBOOK));
        // An unknown platform id gives null, whereas Facebook gives an empty string when logged
        // out.
        assertNull(UnityWrapper.getLoginData(9));
    }

    @Test
    public void loginBeforeInitCancelAndErrorAnswerTheCallback() throws Exception {
        UnityWrapper.login(FACEBOOK, callback);
        // Before init there is no activity, so login answers failure at once and the answer can be
        // read without waiting.
        assertEquals("false:no valid activity, init must be called first.", answers.get(0));
        initGame();
        UnityWrapper.login(FACEBOOK, callback);
        answer(facebookScreen(LOGIN), "Cancel", "Ana", "ana@example.com");
        UnityWrapper.login(FACEBOOK, callback);
        // An e-mail of a single space counts as no e-mail, so whitespace is treated as empty.
        answer(facebookScreen(LOGIN), "Log in", "Ana", " ");
        // The cancel and the error each add one answer after the first, so the list reaches 1 + 2
        // = 3.
        waitUntil(() -> answers.size() == 3);
        assertEquals("false:{\"error\":\"user cancelled.\"}", answers.get(1));
        assertEquals("false:{\"error\":\"no account e-mail entered\"}", answers.get(2));
        assertFalse(UnityWrapper.isLoggedIn(FACEBOOK));
    }

    @Test
    public void profileAndFriendsComeFromTheLogin() throws Exception {
        UnityWrapper.getUserInfo(FACEBOOK, callback);
        // Without a login, getUserInfo fails at once with a JSON error and needs no wait.
        assertEquals("false:{\"error\":\"Facebook Not Login\"}", answers.get(0));
        answers.clear();
        logIn();
        UnityWrapper.getUserInfo(FACEBOOK, callback);
        waitUntil(() -> answers.size() == 1);
        // The profile fields sit in the data object of the success JSON.
        JsonObject user = JsonParser.parseString(answers.get(0).substring(5)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Ana Gardener", user.get("name").getAsString());
        assertEquals("ana@example.com", user.get("email").getAsString());
        // The picture value contains the logged-in user id.
        assertTrue(user.get("picture").getAsString().contains(UnityWrapper.getUserId(FACEBOOK)));
        UnityWrapper.getFriendsInfo(FACEBOOK, callback);
        waitUntil(() -> answers.size() == 2);
        JsonObject friends = JsonParser.parseString(answers.get(1).substring(5)).getAsJsonObject();
        // Friends come back in the order they were typed, so the second typed name is at index 1.
        assertEquals("Cy", friends.getAsJsonArray("data").get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void sharesGoToInstalledAppsAndReportBack() throws Exception {
        initGame();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing the package through the shadow package manager makes platform 2003 count as
        // installed. Platform 2006 has no installed package, and 2002 is not supported at all.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        assertTrue(UnityWrapper.isSupport(2003));
        assertTrue(UnityWrapper.isInstall(2003));
        assertFalse(UnityWrapper.isInstall(2006));
        assertFalse(UnityWrapper.isSupport(2002));

        // The share goes straight to the installed package. The image is passed as a content URI
        // under the app's FileProvider authority.
        UnityWrapper.shareToPlatform(2003, "My garden", "Look", file("garden.png").getPath());
        waitUntil(() -> answers.contains("shared"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.prirovik.deco.fileprovider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A share to a platform whose app is not installed reports failure through the listener.
        UnityWrapper.shareToPlatform(2006, "My garden", "");
        waitUntil(() -> answers.contains("share failed"));

        // Without a file only text is shared.
        answers.clear();
        UnityWrapper.shareToAll("My garden", "Look", "https://example.com/g", "");
        waitUntil(() -> answers.contains("shared"));
        // shareToAll starts a chooser whose EXTRA_INTENT holds the send intent. With an empty file
        // path, that intent is plain text with no stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToAllThroughTheChooserReportsTheChosenApp() throws Exception {
        // This chooser share runs with QUERY_ALL_PACKAGES granted. The test simulates the user's
        // pick through the result sender before it waits for success.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        initGame();
        UnityWrapper.shareToAll("My garden", "Look", "https://example.com/g", "");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Title, text and link are joined with single spaces into the shared text.
        assertEquals("My garden Look https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
        // The user picks an app; Android reports it through the chooser's result sender.
        android.content.IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sending a chosen component through the chooser's IntentSender simulates the user picking
        // an app, and the game then hears success.
        chosen.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new android.content.ComponentName("com.whatsapp", "com.whatsapp.Share")), null, null);
        waitUntil(() -> answers.contains("shared"));
    }

    @Test
    public void facebookShareAnswersThroughTheActivityResult() throws Exception {
        initGame();
        UnityWrapper.shareToPlatform(2001, "My garden", "Look", file("garden.png").getPath());
        // The Facebook share opens its own screen with the SHARE action.
        FacebookActivity screen = facebookScreen("com.facebook.sdk.SHARE");
        List<View> views = new ArrayList<>();
        collect(screen.findViewById(android.R.id.content), views);
        // The screen shows the start intent's data URI as text and an image preview with a
        // drawable loaded.
        assertTrue(views.stream().anyMatch(v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(started.intent.getData().toString())));
        assertTrue(views.stream().anyMatch(v -> v instanceof android.widget.ImageView
                && ((android.widget.ImageView) v).getDrawable() != null));
        // Post needs no typed fields, and its result reaches the share listener through the game's
        // activity result.
        answer(screen, "Post");
        waitUntil(() -> answers.contains("shared"));
    }

    @Test
    public void socialScreensShowLoginsAndShares() throws Exception {
        logIn();
        // The hub is read without waiting, so showDebugView is expected to start it before
        // returning.
        SocialManager.getInstance().showDebugView(activity);
        SocialDebugActivity hub = Robolectric.buildActivity(SocialDebugActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView logins = hub.findViewById(R.id.list_login_debug);
        android.view.View row = logins.getAdapter().getView(0, null, logins);
        assertEquals("Facebook", ((TextView) row.findViewById(com.velsavan.core.R.id.title)).getText().toString());
        row.findViewById(com.velsavan.core.R.id.button).performClick();
        waitUntil(() -> hub.findViewById(R.id.list_detail_items) != null);
        ListView detail = hub.findViewById(R.id.list_detail_items);
        // The Facebook login detail list shows six rows.
        assertEquals(6, detail.getAdapter().getCount());
        // onShare is called directly and replaces the detail list with the share config view,
        // which names GlobalShareProvider.
        hub.onShare(hub.findViewById(R.id.list_detail_items));
        waitUntil(() -> hub.findViewById(R.id.share_config) != null);
        assertTrue(((TextView) hub.findViewById(R.id.share_config)).getText().toString().contains("GlobalShareProvider"));

        // This debug screen may start later, so the test polls for its intent.
        UnityWrapper.showDebugView();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        GlobalShareDebugActivity shares = Robolectric.buildActivity(GlobalShareDebugActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The status texts are compared literally, so any change to the screen's wording breaks
        // these assertions.
        assertEquals("未安装/支持", ((TextView) shares.findViewById(com.velsavan.social.global.R.id.fb_desc)).getText().toString());
        assertEquals("已安装/支持", ((TextView) shares.findViewById(com.velsavan.social.global.R.id.all_desc)).getText().toString());
        // onClose is called with a null view and still finishes the screen.
        shares.onClose(null);
        assertTrue(shares.isFinishing());
    }
}

/*
 * Robolectric tests of the game's application and launcher activity. Each test builds
 * ZGameActivity, then drives it with intents, permission and activity results or crashes, and
 * checks what reaches the captured log, the event bus, the helper classes and the started
 * services. AppProcess.end() runs after every test so the next one starts as if in a fresh
 * process. RecordingListener writes each callback as one string in a shared list, so a test can
 * compare the whole sequence of answers at once.
 */
package com.prirovik.deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.MessageForwardingService;
import com.tortanix.core.MyUtils;
import com.tortanix.core.MyUtilsListener;
import com.tortanix.core.Utils;
import com.unity3d.player.UnityPlayer;
import com.velsavan.core.message.SdkConfigLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZGameActivityTest {

    @org.junit.After
    public void endProcess() throws Exception {
        com.prirovik.deco.AppProcess.end();
    }

    /**
     * Searches the whole captured log of the current test, not just lines added since the last
     * call, so one earlier match is enough for true.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void applicationStartsTheSdk() {
        // Robolectric created the manifest's ZGameApplication before the test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZGameApplication);
        assertTrue(logged("SafeDK", "appClassOnCreateBefore"));
        // The event must have been posted sticky; otherwise getStickyEvent returns null and the
        // next line throws instead of failing the assertion.
        SdkConfigLoadedEvent event = EventBus.getDefault().getStickyEvent(SdkConfigLoadedEvent.class);
        assertNotNull(event.getSdkConfig());
        assertTrue(logged("ZGameApplication", "init finished with 3 modules."));
        // Tracking, which the ad and social modules depend on, starts first.
        List<String> started = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenApp")) {
            if (item.msg.startsWith("initOnApplicationCreated")) {
                // Keeps the text after the colon and its following space, e.g.
                // "initOnApplicationCreated: ZENTracking" gives "ZENTracking".
                started.add(item.msg.substring(item.msg.indexOf(':') + 2));
            }
        }
        assertEquals("ZENTracking", started.get(0));
        // Three modules, matching the count in the "init finished" log line checked above.
        assertEquals(3, started.size());
    }

    @Test
    public void launcherStartsThePlayerAndTheCrashHandler() {
        ZGameActivity activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.tortanix.core.CrashManager);
    }

    @Test
    public void mainThreadStallIsRecordedAsException() throws Exception {
        Robolectric.buildActivity(ZGameActivity.class).setup();
        // The main looper is not idled from here on, so the watchdog's next tick (posted 5 s after
        // the one that setup ran) never runs and is reported 5 s later.
        long end = System.currentTimeMillis() + 15000;
        // The test sleeps instead of idling, which keeps the main looper stalled; the 15 s bound
        // covers the 5 s until the missed tick plus the 5 s before the report.
        while (!logged("FirebaseCrashlytics", "recordException") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(logged("FirebaseCrashlytics", "recordException"));
    }

    @Test
    public void newIntentsSetTheDeeplinkAndGoToMessaging() {
        ActivityController<ZGameActivity> controller = Robolectric.buildActivity(ZGameActivity.class).setup();
        // The VIEW intent's data becomes the deep link that MyUtils returns.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("deco://level/3")));
        assertEquals("deco://level/3", MyUtils.getDeeplink());
        // Each new intent is also sent as a service start to the messaging forwarding service,
        // with the RECEIVE action and the intent's own data.
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals(Uri.parse("deco://level/3"), forwarded.getData());

        // A push tap keeps the deep link and is forwarded with its extras.
        controller.newIntent(new Intent().putExtra("google.message_id", "m1"));
        assertEquals("deco://level/3", MyUtils.getDeeplink());
        forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("m1", forwarded.getStringExtra("google.message_id"));

        // A VIEW intent without data clears it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        // Cleared means an empty string, not null.
        assertEquals("", MyUtils.getDeeplink());
    }

    @Test
    public void permissionResultsReachThePermissionHelper() {
        ZGameActivity activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        Utils.setActivity(activity);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        List<String> answers = new ArrayList<>();
        // Notifications are disabled, so the request opens the system permission dialog and no
        // answer is recorded until the result comes back.
        MyUtils.requestNotificationPermission(new RecordingListener(answers));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(answers.isEmpty());

        // 1000000 is both the request code passed back here and the permission id in the answer;
        // "[1:1000000:authorized]" reads as requestCode 1, the code a request answers with (a
        // status check answers with 0, as NotificationTest shows).
        activity.onRequestPermissionsResult(1000000, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[1:1000000:authorized]", answers.toString());

        // An activity result is only logged; resultCode -1 in the log line is the value of
        // RESULT_OK.
        activity.onActivityResult(10000, android.app.Activity.RESULT_OK, null);
        assertTrue(logged("ZSA.onActivityResult", "requestCode: 10000, resultCode: -1"));
    }

    @Test
    public void mainThreadCrashIsRecordedOnceAndPassedOn() {
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before the activities, so the crash handler they set up hands each crash on to
        // this recorder.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // Created twice in one process, as after the launcher was left and opened again.
        Robolectric.buildActivity(ZGameActivity.class).setup();
        Robolectric.buildActivity(ZGameActivity.class).setup();
        // Setting up the activities must not leave a crash record behind.
        assertNull(MyUtils.hasCrashRecord());

        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        // Exactly one entry although two activities were set up, so the crash is passed on once
        // and not once per activity.
        assertEquals(1, passedOn.size());
        String record = MyUtils.hasCrashRecord();
        // The record is a millisecond timestamp no later than now; reading it clears it, so the
        // second read gives null.
        assertTrue(Long.parseLong(record) <= System.currentTimeMillis());
        assertNull(MyUtils.hasCrashRecord());
    }

    @Test
    public void forcedCrashReachesTheCrashHandler() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Robolectric.buildActivity(ZGameActivity.class).setup();
        // The crash reaches the handler asynchronously, hence the poll of up to 5 s.
        MyUtils.forceNativeCrash();
        long end = System.currentTimeMillis() + 5000;
        while (passedOn.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // get(0) throws if nothing was passed on within the wait.
        assertEquals("Debug Native Crash", passedOn.get(0).getMessage());
    }

    /**
     * Records callbacks as "signIn:<succeed>:<token>", "profile:<id>:<displayName>:<imageURI>" or
     * "<requestCode>:<permissionId>:<status>", in arrival order; NotificationTest and UtilsTest
     * use it as well.
     */
    public static class RecordingListener implements MyUtilsListener {
        final List<String> answers;

        public RecordingListener(List<String> answers) {
            this.answers = answers;
        }

        @Override
        public void OnGoogleSignInDone(boolean succeed, String token) {
            answers.add("signIn:" + succeed + ":" + token);
        }

        @Override
        public void OnGoogleSignInDone2(String id, String displayName, String imageURI) {
            answers.add("profile:" + id + ":" + displayName + ":" + imageURI);
        }

        @Override
        public void onCheckPermission(int requestCode, int permissionId, String status) {
            answers.add(requestCode + ":" + permissionId + ":" + status);
        }
    }
}

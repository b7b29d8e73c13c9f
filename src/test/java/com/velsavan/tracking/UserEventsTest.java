/*
 * Checks that events derived from data on the local SDK server end up logged by Firebase: user act
 * events for a user id, profile-triggered events on game start and ad revenue thresholds. The work
 * runs off the test thread, so each test polls the log with waitFor before counting lines with
 * AppProcess.logged. The SDK server spans the whole class and the app process is ended after each
 * test.
 */
package com.velsavan.tracking;

import static com.prirovik.deco.AppProcess.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirovik.deco.ZGameActivity;
import com.velsavan.tracking.message.AdRevenuePaidMessage;
import com.velsavan.tracking.wrapper.TKWrapper;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserEventsTest {

    @org.junit.After
    public void endProcess() throws Exception {
        com.prirovik.deco.AppProcess.end();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    /**
     * Polls every 20 ms for up to 10 seconds until the text has been logged under the tag; on
     * timeout it returns quietly and the next assertion reports the failure.
     */
    private static void waitFor(String tag, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (logged(tag, text) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void userActEventsFromTheServerAreTracked() throws Exception {
        TKWrapper.sendUserActEventsByUserId("gardener-7");
        waitFor("FirebaseAnalytics", "logEvent z_bought_seeds");
        // Once z_bought_seeds has appeared, the other user act event and its pack=rose parameter
        // are expected exactly once each.
        assertEquals(1, logged("FirebaseAnalytics", "logEvent z_returned_gardener"));
        assertEquals(1, logged("FirebaseAnalytics", "pack=rose"));
    }

    @Test
    public void userProfileTriggersItsEventsOnce() throws Exception {
        TKWrapper.setUserId("gardener-7");
        Robolectric.buildActivity(ZGameActivity.class).setup();
        waitFor("FirebaseAnalytics", "logEvent z_payback_user");
        // A second game start must not repeat the event; the half-second sleep gives a duplicate
        // time to appear before the count of one is checked.
        Robolectric.buildActivity(ZGameActivity.class).setup();
        Thread.sleep(500);
        assertEquals(1, logged("FirebaseAnalytics", "logEvent z_payback_user"));
        TKWrapper.setUserId("");
    }

    @Test
    public void adRevenueCrossingServerThresholdsTracksTheirEvents() throws Exception {
        waitFor("ztk", "UAC25Recorder init succeed");
        // Posts of 0.03 add up to 0.03, 0.06 and 0.09: the first stays below the top50 threshold,
        // the second crosses it and logs z_ad_ltv_top50 once, the third must not log it again, and
        // top10 is never reached.
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.03));
        assertEquals(0, logged("FirebaseAnalytics", "ad_ltv_top50"));
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.03));
        assertEquals(1, logged("FirebaseAnalytics", "logEvent z_ad_ltv_top50"));
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.03));
        assertEquals(1, logged("FirebaseAnalytics", "logEvent z_ad_ltv_top50"));
        assertTrue(logged("FirebaseAnalytics", "ad_ltv_top10") == 0);
    }
}

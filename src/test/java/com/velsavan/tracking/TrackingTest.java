/*
 * Runs the tracking module inside a Robolectric app and checks its effects mostly through what the
 * provider replacements write to the Android log, read back by tag and substring. Each test drives
 * the public wrapper, the manager or a provider directly, then counts matching lines under the
 * Adjust, FirebaseAnalytics or game tags. A local SDK server is started once for the class and
 * stopped after all tests, and one test waits on events it receives. After every test the app
 * process is ended with AppProcess.end.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prirovik.deco.ZGameActivity;
import com.tortanix.core.Utils;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.message.AdRevenuePaidMessage;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.adjust.TKProviderAdjust;
import com.velsavan.tracking.provider.firebase.TKProviderFirebase;
import com.velsavan.tracking.wrapper.TKWrapper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @org.junit.After
    public void endProcess() throws Exception {
        com.prirovik.deco.AppProcess.end();
    }

    /**
     * Started once before any test and shared by all of them;
     * adjustTakesLaunchDeepLinkAndAdRevenue polls what it has received at /sdk/event.
     */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    /**
     * Collects every message logged under the exact tag that contains the text anywhere, so a
     * short text also matches longer lines, and the list size is the count the tests assert.
     * Robolectric resets ShadowLog between tests, so only lines from the current test are seen.
     */
    private static List<String> logs(String tag, String text) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /**
     * No setup call is made, so both providers and the registered event names are expected to
     * exist as soon as Robolectric has created the application, while an unregistered name must
     * report false.
     */
    @Test
    public void trackingStartsTheConfiguredProviders() {
        assertTrue(TKManager.getInstance().getProvider("adjust") instanceof TKProviderAdjust);
        assertTrue(TKManager.getInstance().getProvider("firebase") instanceof TKProviderFirebase);
        assertTrue(TKWrapper.hasRegisteredEventName("purchase"));
        assertTrue(TKWrapper.hasRegisteredEventName("complete_registration"));
        assertFalse(TKWrapper.hasRegisteredEventName("no_such_event"));
        assertTrue(java.util.Arrays.asList(TKWrapper.getAllRegisteredEventNames()).contains("level_end"));
    }

    @Test
    public void standardEventsReachEachProvider() {
        // 4.99f widened to a double is 4.989999771118164, so the logged revenue is matched by the
        // prefix 4.989 and not by 4.99. The orderId from the JSON parameters is expected on
        // exactly one Adjust line.
        TKWrapper.trackStandardPurchase(4.99f, "USD", "{\"orderId\":\"o-1\"}");
        assertEquals(1, logs("Adjust", "event pur4x1 revenue=4.989").size());
        assertTrue(logs("Adjust", "orderId=o-1").size() == 1);

        // Level 3 is tracked after level 10, and the counts of one show it adds no second lvl10a
        // event and no second Firebase level_up.
        TKWrapper.trackStandardLevelAchieved(10, "{}");
        TKWrapper.trackStandardLevelAchieved(3, "{}");
        assertEquals(1, logs("Adjust", "event lvl10a").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent level_up").size());

        TKWrapper.trackStandardLevelEnd(10, true, "{}");
        TKWrapper.trackStandardTutorialBegin("intro", "{}");
        TKWrapper.trackStandardTutorialComplete("intro", "{}");
        TKWrapper.trackStandardUnlockAchievement("green_thumb", "{}");
        assertEquals(1, logs("FirebaseAnalytics", "logEvent level_end").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent tutorial_begin").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent tutorial_complete").size());
        assertEquals(1, logs("FirebaseAnalytics", "achievement_id=green_thumb").size());

        // Two banner impressions are sent but one line with this revenue is expected: an ecpm of
        // 2.5 is a price per thousand impressions, so one impression is worth 0.0025, whose text
        // begins with 0.002, and the call with empty parameters must not produce that line.
        TKWrapper.trackStandardAdImpression("banner", "{\"ecpm\":2.5}");
        TKWrapper.trackStandardAdImpression("banner", "{}");
        assertEquals(1, logs("Adjust", "event adimp1 revenue=0.002").size());
        TKWrapper.trackStandardAdClick("banner", "{}");
        // A generic name is expected to reach Firebase lower-cased with dashes turned to
        // underscores, so Ads-Play-RV becomes ads_play_rv, and Adjust is expected to log it with
        // the token rvpl1a.
        TKWrapper.trackEvent("Ads-Play-RV", "{}");
        assertEquals(1, logs("Adjust", "event rvpl1a").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent ads_play_rv").size());
        // complete_registration is expected to be logged by Firebase under the name sign_up.
        TKWrapper.trackEvent("complete_registration", "{\"registrationMethod\":\"google\"}");
        assertEquals(1, logs("FirebaseAnalytics", "logEvent sign_up").size());
    }

    @Test
    public void customEventsOnceOnlyAndInvalidParams() {
        // The nested CallbackParameter object is expected on Adjust as callback={garden=rose}, and
        // the custom name reaches Firebase with a z_ prefix, here z_first_garden.
        TKWrapper.trackEvent("first_garden", "{\"CallbackParameter\":{\"garden\":\"rose\"}}");
        assertEquals(1, logs("Adjust", "event fgar1a").size());
        assertEquals(1, logs("Adjust", "callback={garden=rose}").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent z_first_garden").size());

        // The second call with the same name must log nothing new, so one z_tutorial_skipped line
        // is expected after two calls.
        TKWrapper.trackOnlyOnceEvent("tutorial_skipped", "{}");
        TKWrapper.trackOnlyOnceEvent("tutorial_skipped", "{}");
        assertEquals(1, logs("FirebaseAnalytics", "logEvent z_tutorial_skipped").size());

        // Parameters that are not valid JSON must not stop the event; the raw text is expected
        // back under paramInvalidJson in the Firebase line.
        TKWrapper.trackEvent("broken", "{not json");
        assertEquals(1, logs("FirebaseAnalytics", "paramInvalidJson={not json").size());
    }

    @Test
    public void idsShareOneStore() throws Exception {
        // The user id read back must be the one just set, and the Adjust id is expected to be 32
        // characters, the length of a random UUID with its four dashes removed, as the Adjust
        // replacement stores it.
        TKWrapper.setUserId("gardener-7");
        assertEquals("gardener-7", TKWrapper.getUserId());
        assertEquals(32, TKWrapper.getAdjustId().length());
        // The ad module's start line comes after the id is read, on the SDK thread.
        com.prirovik.deco.AppProcess.waitUntil(() -> !logs("ZAD:AdManager ->", "Init ZenAd").isEmpty());
        // The advertising id must be a lower-case dashed UUID, logged once by the ad module, and
        // stay the same when read again and after a game activity starts.
        String adid = TKWrapper.getGpsAdid();
        assertTrue(adid, adid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(1, logs("ZAD:AdManager ->", "advertisingId : " + adid).size());
        assertEquals(adid, TKWrapper.getGpsAdid());
        Robolectric.buildActivity(ZGameActivity.class).setup();
        assertEquals(adid, TKWrapper.getGpsAdid());
    }

    @Test
    public void adjustTakesLaunchDeepLinkAndAdRevenue() throws Exception {
        List<String> deferred = new ArrayList<>();
        // Deep links the Adjust provider hands to its listener are collected here; the Adjust
        // replacement reports only the first deep link of an install, so the launch link is
        // expected as the single entry.
        TKProviderAdjust.setTkAdjustListener(deferred::add);
        Robolectric.buildActivity(ZGameActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("deco://garden/5"))).setup();
        assertEquals(1, logs("Adjust", "deeplink deco://garden/5").size());
        assertEquals("[deco://garden/5]", deferred.toString());
        // Polls until the SDK server has received an adjust_deeplink_launch event whose properties
        // carry the same link and the type onActivityCreate; the event arrives asynchronously, so
        // a plain assertion here could run too early.
        com.prirovik.deco.AppProcess.waitUntil(() -> SdkServer.received("/sdk/event").stream().anyMatch(e ->
                e.get("event").getAsString().equals("adjust_deeplink_launch")
                        && e.getAsJsonObject("properties").get("deeplink").getAsString().equals("deco://garden/5")
                        && e.getAsJsonObject("properties").get("type").getAsString().equals("onActivityCreate")));

        // With a max mediation source the event becomes ad revenue: provider max is expected as
        // source applovin_max_sdk, networkName as network, the adunit value banner as unit and
        // adUnitId u-1 as placement, with USD as currency.
        TKManager.getInstance().trackEventByProvider("adjust", new TKEvent("max_revenue_paid", JsonParser.parseString(
                "{\"adunit\":\"banner\",\"mediationInfo\":{\"provider\":\"max\",\"revenue\":0.02,"
                        + "\"networkName\":\"AppLovin\",\"adUnitId\":\"u-1\"}}").getAsJsonObject()));
        assertEquals(1, logs("Adjust", "trackAdRevenue ad revenue applovin_max_sdk 0.02 USD network=AppLovin unit=banner placement=u-1").size());
        // Without a mediation source it is a plain event, which adjust only records with a token.
        TKManager.getInstance().trackEventByProvider("adjust", new TKEvent("x_revenue_paid", JsonParser.parseString("{}").getAsJsonObject()));
        assertEquals(1, logs("Adjust", "trackAdRevenue").size());
    }

    @Test
    public void deepLinkReachingTheRunningGameReachesAdjust() {
        // The game is already running, so the link arrives through onNewIntent rather than at
        // creation.
        org.robolectric.android.controller.ActivityController<ZGameActivity> game =
                Robolectric.buildActivity(ZGameActivity.class).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("deco://garden/9")));
        assertEquals(1, logs("tortanix", "Adjust.appWillOpenUrl onNewIntent").size());
        assertEquals(1, logs("Adjust", "deeplink deco://garden/9").size());
        // A link whose scheme is not the game's deco scheme is expected to produce this message
        // instead of a deep link line.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/garden/9")));
        assertEquals(1, logs("tortanix", "onNewIntent without scheme or scheme does not match.").size());
    }

    @Test
    public void adjustQueuesCallsUntilItStarts() {
        // A provider built here has not been initialised, so the tracked event is accepted with
        // true but nothing with its token early1 may reach the log yet.
        TKProviderAdjust provider = new TKProviderAdjust();
        TKEventRecorderModel recorder = new TKEventRecorderModel("adjust");
        recorder.eventToken = "early1";
        assertTrue(provider.trackEvent(recorder, "early", null));
        assertTrue(logs("Adjust", "early1").isEmpty());
        TKProviderModel model = new TKProviderModel();
        model.provider = "adjust";
        model.appToken = "d3c0g4rd3n12";
        // Initialising with a model for adjust must succeed and flush the queued event, which then
        // logs once.
        assertTrue(provider.initWithModel(RuntimeEnvironment.getApplication(), model));
        assertEquals(1, logs("Adjust", "event early1").size());
        // The same model now names firebase, and a fresh Adjust provider must refuse it.
        model.provider = "firebase";
        assertFalse(new TKProviderAdjust().initWithModel(RuntimeEnvironment.getApplication(), model));
    }

    @Test
    public void firebaseRevenueThresholdsFireOnceEach() {
        // The same 0.006 posted twice logs only the second time, so revenue accumulates: 0.006,
        // then 0.012, then 0.102 after the 0.09.
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.006));
        assertTrue(logs("FirebaseAnalytics", "Total_Ads_Revenue_001").isEmpty());
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.006));
        assertEquals(1, logs("FirebaseAnalytics", "Total_Ads_Revenue_001").size());
        // The trailing space ends the event name, so lines naming longer events that start with
        // Total_Ads_Revenue_01 are not counted.
        assertTrue(logs("FirebaseAnalytics", "Total_Ads_Revenue_01 ").isEmpty());
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.09));
        assertEquals(2, logs("FirebaseAnalytics", "Total_Ads_Revenue_001").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent Total_Ads_Revenue_01 ").size());
    }

    @Test
    public void debugViewListsProvidersAndOpensTheirViews() {
        // Utils is given the running activity before the debug view is shown from it; the view
        // opens as a started intent, which is fed to a fresh ZenCommonListActivity here so its
        // list can be read.
        ZGameActivity activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        Utils.setActivity(activity);
        TKWrapper.showDebugView(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        ZenCommonListActivity screen = Robolectric.buildActivity(ZenCommonListActivity.class, shown).setup().get();
        ListView list = screen.findViewById(com.velsavan.core.R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position; rows without
            // a title view are recorded as empty text, and each adjust or firebase row has its
            // button clicked to open that provider's view.
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(com.velsavan.core.R.id.title);
            titles.add(title != null ? title.getText().toString() : "");
            if (title != null && title.getText().toString().matches("(adjust|firebase) .*")) {
                row.findViewById(com.velsavan.core.R.id.button).performClick();
            }
        }
        assertTrue(titles.toString(), titles.contains("firebase 22.0.1"));
        assertTrue(titles.toString(), titles.contains("User id"));
        // The two opened screens are compared as a set, so the test does not depend on which
        // provider row comes first.
        java.util.Set<String> opened = new java.util.HashSet<>();
        opened.add(shadowOf(screen).getNextStartedActivity().getStringExtra("title"));
        opened.add(shadowOf(screen).getNextStartedActivity().getStringExtra("title"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Debugger for adjust", "UAC 3.0 firebase events")), opened);
    }
}

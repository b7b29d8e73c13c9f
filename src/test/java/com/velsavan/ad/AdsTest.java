/*
 * Robolectric tests cover the ad module end to end against a local SDK server that runs for the
 * whole class. They check the config and partner start, interstitial, rewarded video, app-open and
 * banner flows, revenue reporting, and server-driven partner bans. Before each test the app
 * process and a game activity are started, and after it the process is ended. One listener records
 * every callback as a colon-joined string in a thread-safe list. Tests poll that list or count log
 * lines with AppProcess.logged. Several tests restart the process to check what a start reads from
 * stored preferences or config. Tests sleep just over 2 s between shows because a second show
 * within 2 s is refused.
 */
package com.velsavan.ad;

import static com.prirovik.deco.AppProcess.logged;
import static com.prirovik.deco.AppProcess.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prirovik.deco.AppProcess;
import com.prirovik.deco.ZGameActivity;
import com.velsavan.ad.manager.AdConfigManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private org.robolectric.android.controller.ActivityController<ZGameActivity> launcher;
    private ZGameActivity activity;
    private AdManager ads;
    /**
     * A CopyOnWriteArrayList lets callbacks add to the list from other threads while the test
     * thread polls it and reads it with get and contains.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A callback is stored as kind:adType:slot. A close adds the skipped flag and a height change
     * stores only its height. For example, a skipped interstitial close on the default slot
     * becomes closed:interstitial:default:true. Tests check order with get(0) and presence with
     * contains.
     */
    private final AdBannerListener listener = new AdBannerListener() {
        @Override public void onAdOpened(String adType, String slot) { events.add("opened:" + adType + ":" + slot); }
        @Override public void onAdClosed(String adType, String slot, boolean skipped) { events.add("closed:" + adType + ":" + slot + ":" + skipped); }
        @Override public void onAdOpenFailed(String adType, String slot) { events.add("failed:" + adType + ":" + slot); }
        @Override public void onAdHeightChanged(int height) { events.add("height:" + height); }
    };

    /**
     * One server serves every test in the class. It is started before the first launch and stopped
     * after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void launch() {
        // Each test gets a fresh process and activity. The launcher is kept so that a test can
        // destroy the activity and check that the banner leaves with it.
        AppProcess.start();
        launcher = Robolectric.buildActivity(ZGameActivity.class).setup();
        activity = launcher.get();
        ads = AdManager.getInstance();
    }

    @After
    public void endProcess() throws Exception {
        AppProcess.end();
    }

    /**
     * The test does not trust the setter to take effect at once. It waits until the type reads as
     * enabled and the applovin partner is ready, which the show calls in these tests depend on.
     */
    private void enable(String adType) throws InterruptedException {
        ads.setAdTypeEnabled(adType, true);
        waitUntil(() -> ads.isAdTypeEnabled(adType) && ads.getPartnerManager().isPartnerIsReadyToUse("applovin"));
    }

    @Test
    public void adModuleStartsWithItsConfigAndPartners() throws Exception {
        enable("interstitial");
        assertEquals("applovin", AdConfigManager.getInstance().getAdPartnerList().get(0).name);
        assertNotNull(ads.getInterstitialManager().getPlacement("level_end"));
        // getAdInfo returns a text dump, so the checks match substrings of it. Enabling the type
        // is also persisted under the type's own name in zad_local_setting.
        assertTrue(ads.getAdInfo().contains("AdType: interstitial is enabled: true"));
        assertTrue(activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).getBoolean("interstitial", false));
        // A partner that this device's ban list names is not initialized at the next start.
        activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit()
                .putStringSet("com.zenad.store.banned", java.util.Collections.singleton("applovin")).commit();
        // The restart reads the ban set written just above. commit writes synchronously, so the
        // set is on disk before the new start reads it.
        AppProcess.restart();
        // The skip is seen through exactly one log line with that text, and the partner then never
        // becomes ready.
        waitUntil(() -> logged("ZAD:", "partner init skipped: applovin is banned.") == 1);
        assertFalse(AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse("applovin"));
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        ads.addInterstitialListener(listener);
        enable("interstitial");
        waitUntil(() -> ads.hasInterstitial("default"));
        // The default interstitial's cached ad is expected to report an eCPM of 8.0. The delta
        // absorbs float rounding.
        assertEquals(8.0f, ads.getInterstitialEcpm("default"), 0.001f);
        ads.showInterstitial("default", "menu");
        // An interstitial close arrives with skipped set to true, while the rewarded test expects
        // false. The flag therefore differs by ad type.
        waitUntil(() -> events.contains("closed:interstitial:default:true"));
        assertEquals("opened:interstitial:default", events.get(0));
        // Exactly one partner log line names zone iv_high, so the ad shown came from that zone.
        assertEquals(1, logged("AppLovin", "zone=iv_high"));
        // A second show within 2 s is refused.
        ads.showInterstitial("default", "again");
        waitUntil(() -> events.contains("failed:interstitial:default"));
    }

    @Test
    public void showFailuresReachTheListener() throws Exception {
        ads.addInterstitialListener(listener);
        enable("interstitial");
        ads.showInterstitial("no_such_slot", "p1");
        waitUntil(() -> events.contains("failed:interstitial:no_such_slot"));
        // The sleep waits out the 2 s gap between shows. As a result, the level_end refusal that
        // follows comes from the placement and not from timing.
        Thread.sleep(2100);
        ads.showInterstitial("level_end", "p2");
        waitUntil(() -> events.contains("failed:interstitial:level_end"));
        // After the failed show, level_end reads as disabled. Re-enabling it also takes effect
        // later, hence the wait.
        assertFalse(ads.isInterstitialEnabled("level_end"));
        ads.setInterstitialEnabled("level_end", true);
        waitUntil(() -> ads.isInterstitialEnabled("level_end"));
    }

    @Test
    public void placementsFallBackKeepTheirCountsAndDropTheCacheWhenDisabled() throws Exception {
        ads.addInterstitialListener(listener);
        enable("interstitial");
        ads.setInterstitialEnabled("level_end", true);
        // Default must hold two cached ads and level_end one before any show, so the counts
        // asserted later start from known values.
        waitUntil(() -> ads.getInterstitialManager().getPlacement("default").getCachedCount() == 2
                && ads.hasInterstitial("level_end"));
        ads.showInterstitial("level_end", "first");
        waitUntil(() -> events.contains("closed:interstitial:level_end:true"));
        Thread.sleep(2100);
        // level_end is empty now, so its alternate, the default placement, serves its best ad.
        ads.showInterstitial("level_end", "second");
        // Four events means an open and a close for each of the two shows.
        waitUntil(() -> events.size() == 4);
        List<String> shown = new java.util.ArrayList<>();
        // Show order is read from the partner's log lines that start with show interstitial. The
        // regex keeps only the word after zone=, so a line containing zone=iv_level becomes
        // iv_level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovin")) {
            if (item.msg.startsWith("show interstitial")) {
                shown.add(item.msg.replaceAll(".*zone=(\\w+).*", "$1"));
            }
        }
        // level_end's own zone serves first. The second show falls back to default's best ad,
        // iv_high, which leaves default with 2 - 1 = 1 cached ad.
        assertEquals("[iv_level, iv_high]", shown.toString());
        assertEquals(1, ads.getInterstitialManager().getPlacement("default").getCachedCount());
        ads.setAdTypeEnabled("interstitial", false);
        waitUntil(() -> !ads.isAdTypeEnabled("interstitial"));
        // Disabling the ad type drops every cached ad, so default goes from 1 to 0.
        assertEquals(0, ads.getInterstitialManager().getPlacement("default").getCachedCount());
        // Mode 0 gives a banner height of 50 and mode 1 gives 42. 42 is also the height the banner
        // test sees while a banner shows.
        assertEquals(50, ads.getBannerManager().getAdBannerHeightByMode(com.velsavan.ad.manager.banner.BannerHeightMode.valueFrom(0)));
        assertEquals(42, ads.getBannerManager().getAdBannerHeightByMode(com.velsavan.ad.manager.banner.BannerHeightMode.valueFrom(1)));
    }

    @Test
    public void rewardedVideoRewardsBeforeClosing() throws Exception {
        ads.addRewardedVideoListener(listener);
        enable("rewardedVideo");
        waitUntil(() -> ads.hasRewardedVideo("default"));
        assertEquals(12.0f, ads.getRewardedVideoEcpm("default"), 0.001f);
        ads.showRewardedVideo("default", "coins");
        // A rewarded close reports skipped as false, and the ad is no longer available right after
        // its show.
        waitUntil(() -> events.contains("closed:rewardedVideo:default:false"));
        assertEquals("opened:rewardedVideo:default", events.get(0));
        assertFalse(ads.hasRewardedVideo("default"));
    }

    @Test
    public void appOpenWaitsForAnAdUntilItsTimeout() throws Exception {
        ads.addAppOpenListener(listener);
        enable("appOpen");
        // A 1 s timeout is used with no app-open ad available. The wait loop starts and gives up,
        // and no listener event fires.
        ads.showAppOpenWithTimeout("default", "launch", 1);
        waitUntil(() -> ads.appOpenShowing);
        waitUntil(() -> !ads.appOpenShowing);
        assertFalse(ads.hasAppOpen("default"));
        assertTrue(events.isEmpty());
        // Two loops at once each run to their own timeout.
        ads.showAppOpenWithTimeout("default", "launch", 1);
        ads.showAppOpenWithTimeout("default", "launch", 2);
        // The 1.5 s sleep outlasts the 1 s loop, and the poll after it covers the 2 s loop.
        Thread.sleep(1500);
        waitUntil(() -> !ads.appOpenShowing);
        // Another ad shown while a loop waits ends it, and the next call starts a new loop.
        enable("interstitial");
        waitUntil(() -> ads.hasInterstitial("default"));
        // The 5 s timeout leaves time for the interstitial show to end the loop before it expires.
        ads.showAppOpenWithTimeout("default", "resume", 5);
        waitUntil(() -> ads.appOpenShowing);
        ads.showInterstitial("default", "menu");
        waitUntil(() -> !ads.appOpenShowing);
    }

    @Test
    public void bannerShowsPaysAndHides() throws Exception {
        ads.addBannerListener(listener);
        enable("banner");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Three full show and hide cycles give three banner impressions. While a banner shows, the
        // content view holds two children, and after hiding it holds one.
        for (int impression = 1; impression <= 3; impression++) {
            ads.showBanner();
            waitUntil(() -> ads.isBannerShowing() && content.getChildCount() == 2);
            assertEquals(42f, ads.getBannerHeight(), 0f);
            ads.hideBanner();
            // A hide is confirmed by a height:0 callback and the banner view leaving. The events
            // are then cleared so that the next cycle waits for a fresh height:0.
            waitUntil(() -> events.contains("height:0") && content.getChildCount() == 1);
            events.clear();
        }
        assertEquals(0f, ads.getBannerHeight(), 0f);
        // Three impressions of 0.002 pass the 0.005 threshold once, with their total.
        waitUntil(() -> logged("Adjust", "trackAdRevenue ad revenue applovin_max_sdk") == 1);
        // The logged amount is the total of the three impressions, 0.006. After two impressions
        // the sum was 0.004, which is still below 0.005, so nothing was reported earlier.
        assertEquals(1, logged("Adjust", "trackAdRevenue ad revenue applovin_max_sdk 0.006 USD"));
        // The server also receives a banner_revenue_paid event. In contrast, no
        // Total_Ads_Revenue_001 analytics event is logged.
        waitUntil(() -> SdkServer.received("/ads/event").stream().anyMatch(e -> e.get("event").getAsString().equals("banner_revenue_paid")));
        assertEquals(0, logged("FirebaseAnalytics", "Total_Ads_Revenue_001"));
    }

    @Test
    public void bannerLoadedAfterItsShowLeavesWithItsActivity() throws Exception {
        enable("interstitial");
        ads.showBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitUntil(() -> ads.isBannerShowing() && content.getChildCount() == 2);
        // The banner was requested before an ad had loaded, so it is shown through the
        // onAdInstanceAdded path, which is logged exactly once.
        assertEquals(1, logged("ZAD:Banner ->", "showBanner(onAdInstanceAdded)"));
        // Destroying the activity removes the banner view and clears the showing flag.
        launcher.destroy();
        waitUntil(() -> !ads.isBannerShowing() && content.getChildCount() == 1);
    }

    private void waitForServerConfig() throws InterruptedException {
        // The stored config contains "banned" only once the server's response has been saved, so
        // this waits for the config fetch to finish.
        waitUntil(() -> AdConfigManager.getInstance().getStoredConfig(activity).contains("banned"));
    }

    @Test
    public void serverConfigServesTheNextStart() throws Exception {
        waitForServerConfig();
        String adid = com.velsavan.tracking.wrapper.TKWrapper.getGpsAdid();
        // The config request carries the device's advertising id in its advertisingId field.
        assertTrue(SdkServer.received("/ad/get_config").stream().anyMatch(r -> r.get("advertisingId").getAsString().equals(adid)));
        // The restart starts a new process state, so both the activity and the AdManager instance
        // are read again. The stored server config then drives both types through load and show.
        activity = AppProcess.restart();
        ads = AdManager.getInstance();
        ads.addInterstitialListener(listener);
        ads.addRewardedVideoListener(listener);
        enable("interstitial");
        enable("rewardedVideo");
        waitUntil(() -> ads.hasInterstitial("default") && ads.hasRewardedVideo("default"));
        ads.showInterstitial("default", "menu");
        waitUntil(() -> events.contains("closed:interstitial:default:true"));
        Thread.sleep(2100);
        ads.showRewardedVideo("default", "coins");
        waitUntil(() -> events.contains("closed:rewardedVideo:default:false"));
    }

    @Test
    public void serverBansAPartnerOnlyForTheDevicesItLists() throws Exception {
        enable("interstitial");
        waitForServerConfig();
        // With the default model and locale, the server answers banned false.
        assertTrue(AdConfigManager.getInstance().getStoredConfig(activity).contains("\"banned\":false"));
        java.util.Locale locale = java.util.Locale.getDefault();
        // After the model and locale change, the next config request gets banned true from the
        // server.
        org.robolectric.shadows.ShadowBuild.setModel("Pixel 9");
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
        try {
            activity = AppProcess.restart();
            waitUntil(() -> AdConfigManager.getInstance().getStoredConfig(activity).contains("\"banned\":true"));
            ads = AdManager.getInstance();
            ads.showBlockPartner(activity);
            android.widget.ListView list = Robolectric.buildActivity(com.velsavan.ad.ui.BlockPartnerActivity.class,
                    org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get()
                    .findViewById(com.velsavan.core.R.id.list_view);
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString().contains("banned"));
            // The ban reaches the stored config during this start but takes effect only at the
            // next one. No skip is logged yet, and exactly one skip is logged after the following
            // restart.
            assertEquals(0, logged("ZAD:AdPartnerManager ->", "due to banned by server"));
            AppProcess.restart();
            waitUntil(() -> logged("ZAD:AdPartnerManager ->", "Skip partner initialize:applovin due to banned by server.") == 1);
        } finally {
            // The default locale is JVM-wide state, so it is restored even when an assertion
            // fails.
            java.util.Locale.setDefault(locale);
        }
    }
}

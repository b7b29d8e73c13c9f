/*
 * Robolectric tests open the ad module's three screens from a game activity: the debug list, the
 * block-partner list and the cross-promotion page. Before each test the app process is started,
 * interstitials are enabled, and the test waits until the applovin partner is ready. After each
 * test the process is ended. Each test opens a screen the same way: it calls the AdManager method,
 * takes the intent that method started from the shadow activity, and builds the screen from that
 * intent with Robolectric. It then clicks through the screen and checks state in the manager or in
 * shared preferences.
 */
package com.velsavan.ad;

import static com.prirovik.deco.AppProcess.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovik.deco.AppProcess;
import com.prirovik.deco.ZGameActivity;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.crosspromote.CrossPromoteActivity;
import com.velsavan.crosspromote.CrossPromoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private ZGameActivity activity;
    private AdManager ads;

    /**
     * Enabling interstitials before the readiness wait means the debug list has an interstitial
     * default placement row to find. It also means the partner can be assumed ready when the block
     * list is read.
     */
    @Before
    public void launch() throws Exception {
        AppProcess.start();
        activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        ads = AdManager.getInstance();
        ads.setAdTypeEnabled("interstitial", true);
        waitUntil(() -> ads.getPartnerManager().isPartnerIsReadyToUse("applovin"));
    }

    @After
    public void endProcess() throws Exception {
        AppProcess.end();
    }

    /**
     * Builds each adapter row with no recycled view and reads its title. A row with no title view
     * gets an empty string, so every position still has an entry. Because of this, an index from
     * indexOf on the result is a valid adapter position for getView.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(com.velsavan.core.R.id.title);
            titles.add(title != null ? title.getText().toString() : "");
        }
        return titles;
    }

    @Test
    public void debugViewShowsPartnersPlacementsAndRuntimePlacement() throws Exception {
        ads.showDebugView(activity);
        // The test polls for the started intent instead of reading it at once, so it still passes
        // if the debug screen is started after showDebugView returns.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ZenAdDebugActivity screen = Robolectric.buildActivity(ZenAdDebugActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.debug_list);
        List<String> titles = titles(list);
        assertTrue(titles.toString(), titles.contains("applovin - stand-in-1.0"));
        assertTrue(titles.toString(), titles.contains("Ad info"));
        // The default placement's title carries its cached count, which is either 0 or 2 depending
        // on how far caching has got. Either title is accepted as the placement row.
        int placementRow = titles.indexOf("interstitial - default (0 cached)") >= 0
                ? titles.indexOf("interstitial - default (0 cached)") : titles.indexOf("interstitial - default (2 cached)");
        // The row's button opens the placement detail inside the same activity. That is why the
        // test waits on the detail list's view id rather than on a newly started intent.
        list.getAdapter().getView(placementRow, null, list).findViewById(com.velsavan.core.R.id.button).performClick();
        waitUntil(() -> screen.findViewById(R.id.placement_content_list) != null);
        ListView placementList = screen.findViewById(R.id.placement_content_list);
        assertEquals("Show an ad", titles(placementList).get(0));
        assertTrue(ads.getAdInfo().contains("interstitial - default"));
    }

    @Test
    public void blockPartnerSwitchesAPartnerOff() {
        ads.showBlockPartner(activity);
        // Here the intent is read without waiting, so this test relies on showBlockPartner
        // starting its screen before it returns.
        Intent started = shadowOf(activity).getNextStartedActivity();
        BlockPartnerActivity screen = Robolectric.buildActivity(BlockPartnerActivity.class, started).setup().get();
        ListView list = screen.findViewById(com.velsavan.core.R.id.list_view);
        // Exactly one partner row is expected, so item 0 is the applovin partner.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(ads.getPartnerManager().isPartnerEnabledByConfig("applovin"));
        // Clicking the row turns the partner off in memory and in the zad_local_setting
        // preferences, under a key made of zad_partner_enabled_ plus the partner name. The
        // getBoolean default is true, so the final assertion fails if the key was never written.
        shadowOf(list).performItemClick(0);
        assertFalse(ads.getPartnerManager().isPartnerEnabledByConfig("applovin"));
        assertFalse(activity.getSharedPreferences("zad_local_setting", 0).getBoolean("zad_partner_enabled_applovin", true));
    }

    @Test
    public void crossPromoteOpensTheCachedPageAndCloses() throws Exception {
        CrossPromoteManager promote = CrossPromoteManager.getInstance();
        // The loader keeps its WebView in a private field named webView, so the test reads it by
        // reflection. Renaming that field breaks this test.
        java.lang.reflect.Field field = promote.webLoader.getClass().getDeclaredField("webView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(promote.webLoader);
        assertEquals(promote.url, shadowOf(page).getLastLoadedUrl());
        assertFalse(promote.isReady());
        // The page finishes loading.
        shadowOf(page).getWebViewClient().onPageFinished(page, promote.url);
        assertTrue(promote.isReady());

        ads.showCrossPromoteAd();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The cross-promotion screen gets the loaded page's URL as its url extra.
        assertEquals(promote.url, started.getStringExtra("url"));
        org.robolectric.android.controller.ActivityController<CrossPromoteActivity> controller =
                Robolectric.buildActivity(CrossPromoteActivity.class, started).setup();
        ViewGroup container = controller.get().getContainer();
        // The screen hosts the same cached WebView instance that loaded the page, not a new one.
        assertSame(page, container.getChildAt(0));
        controller.get().findViewById(R.id.cp_close).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying the screen leaves the container with no children, so the cached WebView is
        // detached from the closed screen.
        controller.destroy();
        assertEquals(0, container.getChildCount());
    }
}

/*
 * Builds one list of section headers, partner rows, a button row for each placement of each
 * manager present, and an ad info row. The whole list is rebuilt whenever a
 * RefreshDebugViewMessage arrives. Tapping a placement's button swaps the runtime fragment for
 * that ad type and slot into the container.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad module's debug screen: its partners, its placements (one opens in the runtime placement
 * view below the list) and its ad info. It refreshes when the module says something changed.
 */
public class ZenAdDebugActivity extends AppCompatActivity {
    private final List<ListItem> items = new ArrayList<>();
    private ZenListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);
        setTitle("Ads");
        // The adapter must exist before buildItems, which ends by notifying it.
        adapter = new ZenListViewAdapter(items, this);
        ((ListView) findViewById(R.id.debug_list)).setAdapter(adapter);
        buildItems();
        // Registered after the first build; onDestroy unregisters, so EventBus holds no reference
        // to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the list only changes on the thread where the ListView
     * reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshDebugViewMessage message) {
        buildItems();
    }

    private void buildItems() {
        AdManager adManager = AdManager.getInstance();
        // Rebuilt from scratch each time, so cached counts and partner states reflect the managers
        // at this moment.
        items.clear();
        items.add(new SectionItem("Partners"));
        items.addAll(adManager.getPartnerManager().getDebugPartnerList());
        items.add(new SectionItem("Placements"));
        BasePlacementManager[] managers = {adManager.getAppOpenManager(), adManager.getInterstitialManager(), adManager.getRewardedVideoManager()};
        for (BasePlacementManager manager : managers) {
            // A null manager is skipped, and the other types are still listed.
            if (manager == null) {
                continue;
            }
            for (Placement placement : manager.getPlacementsArray()) {
                addPlacement(placement);
            }
        }
        // The banner manager has a single placement, added only when both the manager and its
        // placement exist.
        if (adManager.getBannerManager() != null && adManager.getBannerManager().getPlacement() != null) {
            addPlacement(adManager.getBannerManager().getPlacement());
        }
        items.add(new SectionItem("Ad info"));
        items.add(new BasicInfoItem("Ad info", adManager.getAdInfo(), BasicInfoItem.BasicInfoStyle.SubTitle));
        adapter.notifyDataSetChanged();
    }

    private void addPlacement(Placement placement) {
        // e.g. "interstitial - main (2 cached)"; the count stays fixed until the next rebuild.
        String title = placement.getAdType() + " - " + placement.getSlot() + " (" + placement.getCachedCount() + " cached)";
        items.add(new ButtonItem(title, "Open", v -> showPlacement(placement.getAdType(), placement.getSlot())));
    }

    private void showPlacement(String adType, String slot) {
        Bundle arguments = new Bundle();
        arguments.putString("adType", adType);
        arguments.putString("adSlot", slot);
        ZenAdRuntimePlacementFragment fragment = new ZenAdRuntimePlacementFragment();
        fragment.setArguments(arguments);
        // replace keeps at most one placement fragment in the container, so opening another slot
        // discards the previous one.
        getSupportFragmentManager().beginTransaction().replace(R.id.placement_container, fragment).commit();
    }
}

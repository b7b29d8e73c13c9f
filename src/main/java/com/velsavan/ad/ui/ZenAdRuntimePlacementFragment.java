/*
 * Debug fragment for one placement, chosen by the "adType" and "adSlot" arguments. onViewCreated
 * registers the fragment as an ad listener, finds the placement through the manager for that type,
 * and builds the list: a banner toggle or a show button, then a section of cached instances. A
 * 1-second loop rebuilds the list whenever the cached count changes. onDestroyView unregisters the
 * listener and cancels the loop. Ad close events show a toast.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.listviewadapter.ClickItem;
import com.velsavan.ad.ui.listviewadapter.InstanceItem;
import com.velsavan.ad.ui.listviewadapter.SwitchItem;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class ZenAdRuntimePlacementFragment extends Fragment implements AdListener {
    public String adType;
    public String adSlot;
    public List<ListItem> items;
    public Placement placement;
    public ListView listView;
    public ZenListViewAdapter adapter;
    /**
     * Starts at 0, so the first refresh rebuilds only if the placement already holds cached
     * instances.
     */
    public int lastCachedCount = 0;
    // Refreshes run on the main thread and stop with the view.
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_runtime_placement, null);
    }

    /*Called when placement view is destroy*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addAdListener and scheduleRefresh in onViewCreated.
        AdManager.getInstance().removeAdListener(adType, this);
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The arguments must be present; a null adType throws inside the switch below and is
        // caught there.
        adType = getArguments().getString("adType");
        adSlot = getArguments().getString("adSlot");

        try {
            // Registered before the lookup, so the listener stays registered even when no
            // placement is found, until onDestroyView removes it.
            AdManager.getInstance().addAdListener(adType, this);

            switch (adType) {
                case "interstitial":
                    placement = AdManager.getInstance().getInterstitialManager().getPlacement(adSlot);
                    break;
                case "rewardedVideo":
                    placement = AdManager.getInstance().getRewardedVideoManager().getPlacement(adSlot);
                    break;
                case "appOpen":
                    placement = AdManager.getInstance().getAppOpenManager().getPlacement(adSlot);
                    break;
                case "banner":
                    // Banner has a single placement, so adSlot is not used.
                    placement = AdManager.getInstance().getBannerManager().getPlacement();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Without a placement no items, adapter or refresh loop are set up.
        if (placement == null) {
            LogTool.e("ZAD: RuntimePlacementActivity", "no valid placement is found by type:" + adType + " slot:" + adSlot);
            return;
        }
        items = new ArrayList<>();

        buildItems();
        listView = view.findViewById(R.id.placement_content_list);
        adapter = new ZenListViewAdapter(items, getContext());
        listView.setAdapter(adapter);

        // refresh list view
        scheduleRefresh();
    }

    public void buildItems() {
        try {
            // The list is cleared in place so the adapter, which holds this same list, sees the
            // rebuilt content.
            items.clear();

            // show the banner / trigger show ads: interstitial, appOpen, rewarded video
            if( placement.getAdType().equals("banner") ) {
                // The switch starts from the current banner state; checking it calls showBanner
                // with 0 and the host activity, unchecking hides the banner.
                items.add( new SwitchItem( AdManager.getInstance().isBannerShown(),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    AdManager.getInstance().showBanner(0, getActivity());
                                } else {
                                    AdManager.getInstance().hideBanner();
                                }
                            }
                        }
                    )
                );
            } else {

                // 添加 interstitial, appOpen, rewardedVideo 的展示
                items.add(new ClickItem( new View.OnClickListener(){
                            @Override
                            public void onClick( View v ) {
                                // Only these three types act; any other type makes the click do
                                // nothing. No show listener is passed.
                                switch (placement.getAdType()){
                                    case "interstitial":
                                        AdManager.getInstance().showInterstitial(placement.getSlot(), null);
                                        break;
                                    case "appOpen":
                                        AdManager.getInstance().showAppOpen(placement.getSlot(), null);
                                        break;
                                    case "rewardedVideo":
                                        AdManager.getInstance().showRewardedVideo(placement.getSlot(), null);
                                        break;
                                }
                            }
                        }
                ));
            }

            items.add(new SectionItem("cached instances:"));
            // One item for each instance in the placement's array at build time.
            for (AdInstance instance : placement.getAdInstanceArray()) {
                items.add(new InstanceItem( instance ));
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    public void refreshList(){

        // 变更过数据，则刷新
        if( lastCachedCount != placement.getCachedCount()){
            buildItems();
            // Setting the adapter again makes the ListView redraw with the rebuilt items.
            listView.setAdapter( adapter );
            lastCachedCount = placement.getCachedCount();
        }
        // Rescheduled on every run, so the loop continues until onDestroyView removes the
        // callbacks.
        scheduleRefresh();
    }
    public void scheduleRefresh(){
        refreshHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshList();
            }
        }, 1000);
    }


    @Override
    public void onAdOpened(String adPlatform, String adUnitId)
    {

    }

    @Override
    public void onAdClosed(String adPlatform, String adUnitId, boolean isRewarded)
    {
        // The work is moved to the UI thread; the toast uses AdManager's activity and is skipped
        // when there is none.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AdManager.getInstance().getActivity();
                if(activity == null){
                    LogTool.i("ZAD:", "no activity exist, skip showing the message");
                    return;
                }

                // isRewarded is shown as Yes or No, followed by the two identifiers the callback
                // received.
                String message = String.format("AdClosed, Rewarded: %s, Slot: %s, Param: %s", (isRewarded?"Yes":"No"), adPlatform, adUnitId);
                Toast toast = Toast.makeText(
                        AdManager.getInstance().getActivity(),
                        message,
                        Toast.LENGTH_LONG
                );
                toast.show();
            }
        });

    }

    @Override
    public void onAdOpenFailed(String adPlatform, String adUnitId)
    {

    }
}

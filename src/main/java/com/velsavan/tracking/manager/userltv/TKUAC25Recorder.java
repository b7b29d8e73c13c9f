/*
 * Tracks the user's running ad revenue for the current day through TKUserLTV, and sends SDK events
 * when that revenue crosses thresholds taken from a daily statistic. initRecorder loads the stored
 * revenue synchronously, then fetches the statistic on the tracking executor. It first tries the
 * local cache and then the server, and accepts the statistic only if its server date is today.
 * updateUserAdRevenue records each new amount and compares the totals before and after against
 * every threshold. Until the background load sets resp, no events fire. getDebugItems builds the
 * rows for a debug list screen, including buttons to view or clear the cache and to fetch the
 * statistic by hand.
 */
package com.velsavan.tracking.manager.userltv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;
import com.velsavan.core.util.DateUtil;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TKUAC25Recorder {

    /**
     * Used for the cache reads and writes and for the network fetch.
     */
    private Context context;

    private TKUserLTV userLTV;

    /**
     * Written only by the background task in initRecorder, and only with a statistic dated today;
     * it is null until then or if loading fails.
     */
    private TKUserLTVStatisticResponse resp;

    public TKUAC25Recorder(Context context) {
        this.context = context;
        userLTV = new TKUserLTV(context);
    }

    /**
     * 启动ua2.5 逻辑
     *
     * @return 是否成功
     */
    public boolean initRecorder() {
        // If the stored revenue cannot be loaded, no statistic fetch is started and the caller
        // gets false.
        if (!userLTV.load()) {
            LogTool.e("ztk", "initRecorder failed, userLTV load failed.");
            return false;
        }

        // The method returns true as soon as the task is submitted, before the statistic is
        // loaded. Whether loading succeeds is seen only through resp and the logs.
        TKManager.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    LogTool.d("ztk", "UAC25Recorder init, try to load user ltv statistic from local cache.");
                    TKUserLTVStatisticResponse cachedResp = TKUserLTVStatisticResponse.loadUserLTVStatisticResponseFromCache(context);
                    // The cache is used only when its server date, turned into a year-month-day
                    // string, equals today's local string. For example, a cache dated yesterday
                    // falls through to the remote fetch.
                    if (null != cachedResp && DateUtil.getYMDbyDate(cachedResp.getDateByServerUnixTime())
                            .equals(DateUtil.getYMDbyDate(new Date()))) {
                        resp = cachedResp;
                        LogTool.i("ztk", "Valid cached uesr ltv statistic exists, use cache.");
                        return;
                    }

                    LogTool.d("ztk", "UAC25Recorder init, load user ltv statistic from remote. %s", getUserLTVStatisticURL());
                    TKUserLTVStatisticResponse loadedResp = TKUserLTVStatisticResponse.getUserLTVStatisticResponse(context,
                            getUserLTVStatisticURL());
                    // The error code is compared after upper-casing, so "ok" is accepted as well
                    // as "OK". A missing reply or a missing code stops initialisation with resp
                    // unset.
                    if (null == loadedResp || null == loadedResp.err_code || !loadedResp.err_code.toUpperCase().equals("OK")) {
                        LogTool.e("ztk", "UAC25Recorder init failed, can not load valid user ltv statistic.");
                        return;
                    }

                    // save valid loaded user ltv statistic config to local cache
                    if (TKUserLTVStatisticResponse.saveUserLTVStatisticResponseToCache(context, loadedResp)) {
                        LogTool.i("ztk", "UAC25Recorder, successfully save loaded user ltv statistic map to cache.");
                    }
                    String loadedDate = DateUtil.getYMDbyDate(loadedResp.getDateByServerUnixTime());
                    String localDate = DateUtil.getYMDbyDate(new Date());
                    // Server and local dates are compared as day strings. On a mismatch resp is
                    // left unset and thresholds will not fire today.
                    if (!loadedDate.equals(localDate)) {
                        LogTool.e("ztk", "UAC25Recorder init failed, loaded user ltv statistic config of date:%s is not equal to local date:%s",
                                loadedDate, localDate);
                        return;
                    }
                    resp = loadedResp;
                    LogTool.d("ztk", "UAC25Recorder init succeed. User ltv statistic loaded.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    private String getUserLTVStatisticURL() {
        return TKNetworkUtils.getBaseUrl() + "get_ltv_statistics";
    }

    public boolean updateUserAdRevenue(double value) {
        // The total before recording is needed for the crossing test. recordAdRevenue returns the
        // total after adding value.
        double originRevenue = userLTV.getTodayLTV();
        double newRevenue = userLTV.recordAdRevenue(value);
        LogTool.d("ztk", "UAC25Recorder, update user ad revenue with value: %f", value);

        if (null != resp && null != resp.previous_oneday_ad_ltv) {
            for (TKUserLTVRecord r : resp.previous_oneday_ad_ltv) {
                // An event fires only when this update moves the total from below a threshold to
                // at or above it. For example, with a threshold of 0.5, a total of 0.4 plus 0.2
                // gives 0.6 and fires. A later step from 0.6 to 0.7 does not fire again. One large
                // amount can cross several thresholds in one call, and each of them fires.
                if (originRevenue < r.revenue_threshold && newRevenue >= r.revenue_threshold) {
                    TKManager.getInstance().getEventDispatcher().trackSDKEvent(r.event, false);
                    LogTool.i("ztk", "updateUserAdRevenue with sdk event %s sent", r.event.name);
                }
            }
        } else {
            LogTool.d("ztk", "updateUserAdRevenue skip event trigger because no valid User LTV Statistic Records exist.");
        }
        // Returns true in every case, whether or not a statistic was present or any event was
        // sent.
        return true;
    }

    public double getTodayAdRevenue() {
        // userLTV is set in the constructor, so this falls back to 0.0 only if it was never
        // assigned.
        if (null == userLTV) {
            return 0.0;
        }
        return userLTV.getTodayLTV();
    }

    public List<ListItem> getDebugItems() {
        List<ListItem> items = new ArrayList<>();
        if (null != userLTV) {
            items.add(new BasicInfoItem("UAC 2.5 debug info", "initialization successful"));
            items.add(new BasicInfoItem("Current Date", new Date().toString(), BasicInfoItem.BasicInfoStyle.SubTitle));

            items.add(new SectionItem("User LTV"));
            if (null == userLTV) {
                items.add(new BasicInfoItem("UserLTV not ready", "initialize TKUAC25Recorder first (userId should be set)"));
            } else {
                // Formats the current day's total with the default of six decimal places.
                items.add(new BasicInfoItem("Today accu ad revenue", String.format("%f", userLTV.getTodayLTV())));
                items.add(new ButtonItem("User LTV detail info", "Detail", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZenCommonListActivity.startCommonListActivity(userLTV.getDebugViewItems(), "User LTV debug info", v.getContext());
                    }
                }));
            }

            items.add(new SectionItem("User LTV Statistic"));
            if (null == resp) {
                items.add(new BasicInfoItem("User LTV Statistic info not exist.", ""));
            } else {
                items.addAll(resp.getDebugProperties());
            }

            // The cache is read on the calling thread each time the list is built, and this
            // section appears only when a cached statistic exists.
            TKUserLTVStatisticResponse cachedResponse = TKUserLTVStatisticResponse.loadUserLTVStatisticResponseFromCache(context);
            if (null != cachedResponse) {
                items.add(new SectionItem("User LTV Statistic Cache"));
                items.add(new ButtonItem("Cached User LTV Statistic", String.format("Validate date: %s",
                        DateUtil.getYMDbyDate(cachedResponse.getDateByServerUnixTime())),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cache is read again at click time, so the list shows the
                                // cache as it is then, which may differ from when the rows were
                                // built.
                                TKUserLTVStatisticResponse r = TKUserLTVStatisticResponse.loadUserLTVStatisticResponseFromCache(context);
                                if (null != r) {
                                    ZenCommonListActivity.startCommonListActivity(r.getDebugProperties(), "Cached User LTV Statistic Info", v.getContext());
                                } else {
                                    Toast.makeText(v.getContext(), "Failed to load cached user ltv statistic info.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }));
                items.add(new ButtonItem("Clean Cache", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A toast appears only when clearing succeeds. resp is not touched, so
                        // events keep using the statistic already loaded.
                        if (TKUserLTVStatisticResponse.clearCache(v.getContext())) {
                            Toast.makeText(v.getContext(), "Clean user ltv statistic cache succeed.", Toast.LENGTH_LONG).show();
                        }
                    }
                }));
            }

            items.add(new SectionItem("Load User LTV Statistic (Manually)"));
            items.add(new ButtonItem("User LTV statistic", "Load", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manual fetch runs on the tracking executor and only displays the reply.
                    // It does not update resp or the cache, so it has no effect on event
                    // triggering.
                    TKManager.getInstance().getExecutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            TKUserLTVStatisticResponse response =
                                    TKUserLTVStatisticResponse.getUserLTVStatisticResponse(v.getContext(), getUserLTVStatisticURL());
                            // A failed request or an unusable reply gives no response to show.
                            if (response == null) {
                                return;
                            }
                            ZenCommonListActivity.startCommonListActivity(response.getDebugProperties(),
                                    "Loaded User LTV Statistic", v.getContext());
                        }
                    });
                }
            }));
        } else {
            items.add(new BasicInfoItem("UAC 2.5 debug info", "initialization is not successful"));
        }
        return items;
    }
}

/*
 * Keeps the cached ad instances of one placement slot in a concurrent sorted set, decides when its
 * adunit groups should load more, and hands out the best-priced instance. The constructor builds
 * one AdInstanceGroup per configured adunit group, and cache() asks every group to load, limited
 * by a time interval. Groups are expected to ask checkAdInstanceCacheable before loading and to
 * call addAdInstance once an ad is ready. The set's ordering, which the code treats as highest
 * ecpm first, drives trimming, the price check and selection. Additions and removals notify
 * registered Listeners, and the enabled flag is saved to SharedPreferences.
 */
package com.velsavan.ad.model.bo;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;

public class Placement {

    private static final String TAG = "ZAD:Placement ->";

    // listener for instance changed
    public List<Listener> mListeners = new ArrayList<>();

    // Records the time of last caching.
    private long lastCacheTime = 0l;

    private String slot;
    private String adType;

    // maximum number of cached instances; extra ones are dropped
    private int maxCacheCount;
    // to let cache load works. if cached count below this, will cache on every time placement requests.
    private int minCacheCount;
    private String alternate;

    private AdPlacement adPlacement;

    /**
     * Keyed by adunit group name; a bidding group created later by getAdBidInstanceGroup is added
     * under its own name.
     */
    public Map<String, AdInstanceGroup> adInstanceGroupMap = new HashMap<>();
    /**
     * Also stored in adInstanceGroupMap; if several configured groups are flagged as bidding, this
     * field ends up holding the last one created.
     */
    private BidInstanceGroup adBidInstanceGroup = null;

    private BasePlacementManager placementManager;
    /**
     * Starts false and is not read back from preferences here, so a placement stays disabled until
     * setEnabled(true), unless its slot is "default".
     */
    private boolean isEnabled;
    private SharedPreferences sharedPreferences;

    /**
     * A ConcurrentSkipListSet finds, orders and removes elements by comparison, so two instances
     * that compare equal count as the same entry.
     */
    private ConcurrentSkipListSet<AdInstance> adInstanceSet = new ConcurrentSkipListSet<>();

    /**
     * Returns null when the type, the placement or its adunit groups are missing or empty;
     * placementManager stays null with this factory.
     */
    public static Placement create(String adType, AdPlacement adPlacement) {
        if (adType == null || adPlacement == null || adPlacement.adunitGroup == null || adPlacement.adunitGroup.isEmpty()) {
            return null;
        }
        Placement placement = new Placement(adType, adPlacement);
        return placement;
    }

    /**
     * Same checks as the other factory, but the ad type comes from the manager and the manager is
     * kept for getPlacementManager.
     */
    public static Placement create(BasePlacementManager manager, AdPlacement adPlacement) {
        if (manager == null || adPlacement == null || adPlacement.adunitGroup == null || adPlacement.adunitGroup.isEmpty()) {
            return null;
        }
        Placement placement = new Placement(manager.getAdType(), adPlacement);
        placement.placementManager = manager;
        return placement;
    }

    private Placement(String adType, AdPlacement adPlacement) {
        this.adType = adType;
        this.slot = adPlacement.slot;
        this.maxCacheCount = adPlacement.maxCacheCount;
        // Clamps the value to at least 1: for example 0 or -3 become 1, while 4 stays 4, so
        // checkAdInstanceCacheable always allows at least one cached instance.
        this.minCacheCount = adPlacement.minCacheCount <= 1 ? 1 : adPlacement.minCacheCount;
        this.alternate = adPlacement.alternate;
        this.adPlacement = adPlacement;

        // Needs AdManager to already hold an activity when the placement is built.
        this.sharedPreferences = AdManager.getInstance().getActivity().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);

        for (Map.Entry<String, AdunitGroup> entry : adPlacement.adunitGroup.entrySet()) {
            AdunitGroup adunitGroup = entry.getValue();
            // Copies the map key into the group's name before the group is created from it.
            adunitGroup.name = entry.getKey();

            AdInstanceGroup adInstanceGroup;
            if (adunitGroup.isBiddingGroup) {
                adBidInstanceGroup = BidInstanceGroup.create(this, adunitGroup);
                adInstanceGroup = adBidInstanceGroup;
            } else {
                adInstanceGroup = AdInstanceGroup.create(this, adunitGroup);
            }
            // Groups whose factory returns null are left out of the map.
            if (adInstanceGroup != null) {
                adInstanceGroupMap.put(entry.getKey(), adInstanceGroup);
            }

        }
    }

    /**
     * Save new instance to cache queue
     *
     * @param newInstance
     */
    public void addAdInstance(AdInstance newInstance) {
        // A duplicate returns at once: no listener call, no trimming, no tracking event.
        if(adInstanceSet.contains(newInstance)){
            return;
        }
        adInstanceSet.add(newInstance);

        for (Listener listener : mListeners) {
            listener.onAdInstanceAdded(this, newInstance);
        }

        //remove redundant instance
        if(maxCacheCount > 0 && adInstanceSet.size() > maxCacheCount) {
            AdInstance adInstance = adInstanceSet.pollLast();
            adInstance.resetAdStatus();
            for (Listener listener : mListeners) {
                listener.onAdInstanceRemoved(this);
            }
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());

        // The tracker snapshot is taken after trimming, so currentCacheCount reflects the trimmed
        // set.
        AdTracker adTracker = getPlacementAdTracker("adinstance_enqueue");
        adTracker.setAdInstance(newInstance);
        adTracker.addProperty("cacheDuration", newInstance.getCacheDuration());
        adTracker.send();
    }

    /**
     * add listener
     *
     * @param listener
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }


    public void cache() {
        if (!checkCacheable()) {
            return;
        }

        // The timestamp is set before the groups load, so calls inside the interval are skipped
        // even if this round of loading fails.
        lastCacheTime = Calendar.getInstance().getTimeInMillis();

        for (Map.Entry<String, AdInstanceGroup> entry : adInstanceGroupMap.entrySet()) {
            AdInstanceGroup adInstanceGroup = entry.getValue();
            if (adInstanceGroup == null) {
                continue;
            }
            adInstanceGroup.cache();
        }

    }

    /**
     * 不受缓存时间间隔控制，立即请求缓存。
     */
    public void cacheWithoutLoadInterval() {
        // Zeroing the timestamp makes the interval check pass, because the current time minus 0 is
        // far above 60000; the enabled and empty-map checks still apply.
        lastCacheTime = 0;

        clearInvalidAds();

        cache();
    }

    public boolean checkAdInstanceCacheable(AdInstance adInstance) {
        if (adInstance == null) {
            LogTool.e(TAG, "cacheAdInstance failed, adInstance is null");
            return false;
        }
        Adunit adunit = adInstance.adunit;

        // With minCacheCount 2 and two cached instances, this returns false, so no more loading is
        // allowed through this check.
        if(adInstanceSet.size() >= getMinCacheCount()) {
            LogTool.e("ZAD:", "Cache ad skipped, because placement %s do not need more ad instance to be cached. (cached instance is more than minCacheCount.)", getSlot());
            return false;
        }

        // Bidding adunits skip the price check; only fixed-price adunits must match the top cached
        // price.
        if(!adunit.isBidding && !checkEcpmCacheable(adunit.ecpm)) {
            LogTool.e("ZAD:", "Cache ad failed, because adunit has lower price "
                    + adInstance.getAdType() + "[" + adInstance.adunit.partner + "] : " + adInstance.adunit.id);
            return false;
        }

        return true;
    }

    public void checkAndCacheWithTimer() {
        clearInvalidAds();

        // Expired instances are purged first, so the count compared with minCacheCount only covers
        // usable ads.
        if (adInstanceSet.isEmpty() || adInstanceSet.size() < minCacheCount) {
            cache();
        }
    }

    public boolean checkEcpmCacheable(double ecpm) {
        // 缓存队列没有时，放进来的ad都是有效的
        if (adInstanceSet.isEmpty()) {
            return true;
        }
        // 没达到最小缓存数量limit的，放进来的ad都是有效的
        if (adInstanceSet.size() < minCacheCount) {
            return true;
        }

        // 缓存队列中排在第一的adInstance，价格最高
        boolean isValidAd = ecpm >= adInstanceSet.first().adunit.ecpm;
        return isValidAd;
    }

    public BidInstanceGroup getAdBidInstanceGroup() {
        // Creates a bidding group on first use when none was configured, and registers it in the
        // map so cache() also drives it.
        if(adBidInstanceGroup == null) {
            adBidInstanceGroup = BidInstanceGroup.create(this);
            adInstanceGroupMap.put(adBidInstanceGroup.getName(), adBidInstanceGroup);
        }
        return adBidInstanceGroup;
    }

    private void clearInvalidAds() {
        // Removing while iterating is allowed, because this set's iterators are weakly consistent;
        // these removals do not call resetAdStatus.
        for (AdInstance adInstance : adInstanceSet) {
            if (!adInstance.isReady() && !adInstance.isShowing()) {
                adInstanceSet.remove(adInstance);
                for (Listener listener : mListeners) {
                    listener.onAdInstanceRemoved(Placement.this);
                }
                EventBus.getDefault().post(new RefreshDebugViewMessage());
                LogTool.d(TAG, "Removed expired ad :" + adInstance);
            }
        }
    }

    public void clearCachedAds() {
        if(adInstanceSet.size() == 0) {
            return;
        }
        // Instances that are showing are kept; listeners are notified once after the loop, even if
        // nothing was removed.
        Iterator<AdInstance> iterator = adInstanceSet.iterator();
        while (iterator.hasNext()) {
            AdInstance adInstance = iterator.next();
            if(!adInstance.isShowing()) {
                adInstance.resetAdStatus();
                iterator.remove();
            }
        }

        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }
        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }

    private boolean checkCacheable() {
        if(!isEnabled()) {
            return false;
        }

        if (adInstanceGroupMap.isEmpty()) {
            return false;
        }

        // The clock moved backwards; resetting lets the next check pass at once instead of waiting
        // for the clock to catch up.
        if (lastCacheTime > Calendar.getInstance().getTimeInMillis()) {
            // 系统时间已改变
            lastCacheTime = 0;
        }
        // Example: last cache at 1,000,000 ms and now 1,059,999 ms gives 59,999, which is below
        // 60000, so no caching happens.
        return (Calendar.getInstance().getTimeInMillis() - lastCacheTime) >= getCacheInterval();
    }

    private long getCacheInterval() {
        // An interval of 0 means every cache() call on an appOpen placement passes the time check.
        if("appOpen".equals(adType)) {
            return 0; // no cache interval for app open placements.
        }
        return 60000l;
    }

    public String getAdInfo() {
        StringBuilder stringBuilder = new StringBuilder("\n   ------------------------------------------------------------------\n");
        stringBuilder.append(adType).append(" - ").append(slot).append(" : enabled = ").append(isEnabled());

        // Lists instances in set order, so the debug text shows the highest-ranked instance first.
        for (AdInstance adInstance : adInstanceSet) {
            stringBuilder.append("\n").append(adInstance.adunit.partner).append(" : ")
                    .append(adInstance.adunit.id).append(" , ecpm : ").append(adInstance.adunit.ecpm)
                    .append(" , isBidding : ").append(adInstance.adunit.isBidding);
        }
        stringBuilder.append("\n   ------------------------------------------------------------------");
        return stringBuilder.toString();
    }

    /**
     * 转化为数组
     *
     * @return
     */
    public AdInstance[] getAdInstanceArray() {
        AdInstance[] adInstances = new AdInstance[adInstanceSet.size()];
        // If the set changes size between sizing and copying, toArray follows the Collection
        // contract and makes a new array or null-terminates the one passed in.
        return adInstanceSet.toArray(adInstances);
    }

    public Collection<AdInstanceGroup> getAdInstanceGroups() {
        // Returns the map's live view, so groups added later by getAdBidInstanceGroup show up in
        // it.
        return adInstanceGroupMap.values();
    }

    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    public String getAdType() {
        return this.adType;
    }

    public String getAlternate() {
        return alternate;
    }

    public int getCachedCount() {
        return adInstanceSet.size();
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public int getMinCacheCount() {
        return minCacheCount;
    }

    private AdTracker getPlacementAdTracker(String eventName) {
        AdTracker adTracker = new AdTracker(eventName);
        adTracker.addProperty("slot", slot);
        adTracker.addProperty("adType", adType);
        adTracker.addProperty("maxCacheCount", maxCacheCount);
        adTracker.addProperty("currentCacheCount", adInstanceSet.size());
        adTracker.addProperty("isEnabled", isEnabled());

        AdInstance[] adInstances = new AdInstance[adInstanceSet.size()];
        adTracker.addProperty("adInstanceSet", adInstanceSet.toArray(adInstances));
        return adTracker;
    }

    public BasePlacementManager getPlacementManager() {
        return placementManager;
    }

    public String getSlot() {
        return slot;
    }

    /**
     * get the highest top bid AdInstance
     *
     * @return
     */
    public AdInstance getTopAdInstance() {
        // A minimum of 0.0 accepts any instance with a non-negative ecpm.
        return getTopAdInstance(0.0);
    }

    public boolean hasAd() {
        return adInstanceSet.size() > 0;
    }

    public boolean hasCachedAdInstance(AdInstance adInstance) {
        return adInstanceSet.contains(adInstance);
    }

    public boolean isDefault() {
        return "default".equals(slot);
    }

    public boolean isEnabled() {
        // The "default" slot counts as enabled whatever the stored flag is.
        if(isDefault()) {
            return true;
        }
        return isEnabled;
    }

    /**
     * pickTopAdInstance 拿走最高top bid AdInstance
     *
     * @return
     */
    public AdInstance pickTopAdInstance() {
        return pickTopAdInstance(0.0);
    }

    public void removeInstance(AdInstance adInstance) {
        // Status is reset and listeners are notified even if the instance was not in the set.
        adInstance.resetAdStatus();
        adInstanceSet.remove(adInstance);
        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(Placement.this);
        }
        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }

    /**
     * remove listener
     *
     * @param listener
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void resetCacheTime() {
        lastCacheTime = 0;
    }

    public void setEnabled(boolean enabled) {
        // An unchanged value returns early, so a fresh placement given setEnabled(false) writes no
        // preference and clears nothing.
        if(isEnabled == enabled) {
            return;
        }
        this.isEnabled = enabled;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key joins type and slot, for example "banner" and "main" give "banner_main"; commit
        // writes synchronously.
        editor.putBoolean(getAdType() + "_" + getSlot(), enabled);
        editor.commit();

        // Enabling clears the throttle so the next cache() loads at once; disabling drops every
        // cached instance that is not showing.
        if(isEnabled) {
            resetCacheTime();
        } else {
            this.clearCachedAds();
        }

        LogTool.i(TAG, "setPlacement:" + getSlot() + " of type: " + getAdType() + (isEnabled ? " enabled" : " disabled"));
    }

    /**
     * 获取最高ecpm的 AdInstance
     *
     * @param minEcpm 最低ecpm - 包括这么高的ecpm
     * @return
     */
    public AdInstance getTopAdInstance(double minEcpm) {
        AdInstance bestAdInstance = null;
        if (adInstanceSet.size() > 0) {
            List<AdInstance> sameEcpmList = new ArrayList<>();
            // Each accepted instance raises minEcpm to its own ecpm, so only instances tied with
            // the first accepted one are collected. Ecpms 5, 5, 3 with a minimum of 0 collect both
            // 5s and stop at 3. If the first instance is below the minimum, the list stays empty
            // and null is returned.
            for (AdInstance adInstance : adInstanceSet) {
                if (adInstance.getEcpm() >= minEcpm) {
                    minEcpm = adInstance.getEcpm();
                    sameEcpmList.add(adInstance);
                } else {
                    //如果当前adinstance ecpm 都达不到最低要求，排在后面的更不可能
                    break;
                }
            }

            if(sameEcpmList.size() > 0) {
                //返回随机一个价格最高的adunit
                bestAdInstance = sameEcpmList.get(new Random().nextInt(sameEcpmList.size()));
            }
        }
        return bestAdInstance;
    }

    /**
     * 获取并拿走最高ecpm的 AdInstance
     *
     * @param minEcpm 允许最低ecpm
     * @return
     */
    public AdInstance pickTopAdInstance(double minEcpm) {
        // The top instance is found with a minimum of 0.0 and only then compared with minEcpm by
        // its adunit ecpm; if that fails, nothing is removed and null is returned.
        AdInstance bestAdInstance = getTopAdInstance();

        if (bestAdInstance != null && bestAdInstance.adunit.ecpm >= minEcpm) {
            // The picked instance keeps its status and no debug-view message is posted, unlike
            // removeInstance, because it goes to the caller for use.
            adInstanceSet.remove(bestAdInstance);

            for (Listener listener : mListeners) {
                listener.onAdInstanceRemoved(this);
            }
            return bestAdInstance;
        }

        return null;
    }

    /**
     * AdInstance change listener
     */
    public interface Listener {

        /**
         * 添加instance
         *
         * @param placement
         * @param adInstance
         */
        void onAdInstanceAdded(Placement placement, AdInstance adInstance);

        /**
         * 移除instance
         *
         * @param placement
         */
        void onAdInstanceRemoved(Placement placement);

    }
}

/*
 * Manages every placement of one ad type: it loads placements from config, keeps a type-wide and a
 * per-placement enabled flag, drives caching, and picks which cached instance to show. The
 * constructor reads the type flag from SharedPreferences, and initPlacements must run once to fill
 * the placements map and the default placement before cache, hasAd, show or getTopInstance can
 * find anything. Selection in show, hasAd and getTopInstance falls back from the requested
 * placement to its alternate and then to the default placement. Show failures go to the listeners
 * and to a tracker through notifyAdShowFailed. Instances queued in cacheQueue are cached on the
 * timer pass once their partner is ready.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class BasePlacementManager implements AdController {

    /**
     * Type-wide switch, read from preferences under the key getAdType() with false as default and
     * written back only by setEnabled.
     */
    public boolean enabled;
    /**
     * Set by show just before the instance is asked to show, and cleared by the closed,
     * open-failed and show-failed notifications; isShowing reads it.
     */
    public AdInstance showingInstance;
    /**
     * The last placement seen with isDefault() true while loading; it is the final fallback for
     * show, hasAd and getTopInstance.
     */
    public Placement defaultPlacement;
    public boolean initialized = false;
    public List<AdListener> listeners = new ArrayList<>();
    public Map<String, Placement> placements = new HashMap<>();
    /**
     * Kept in natural ordering, so elements that compare equal are stored once; its iterator
     * supports remove while looping, which cacheQueuedInstances relies on.
     */
    public ConcurrentSkipListSet<AdInstance> cacheQueue = new ConcurrentSkipListSet<>();

    public SharedPreferences preferences;

    /**
     * getAdType runs here before any subclass constructor body, so it must not depend on subclass
     * instance fields.
     */
    public BasePlacementManager(Context context) {
        preferences = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        enabled = preferences.getBoolean(getAdType(), false);
    }

    public abstract String getAdType();

    public abstract void init(AdConfigManager configs);

    @Override
    public void addAdListener(AdListener adListener) {
        listeners.add(adListener);
    }

    @Override
    public void removeAdListener(AdListener adListener) {
        listeners.remove(adListener);
    }

    /**
     * initialized is set before the loop, so a second call returns at once even if the first one
     * threw part way through.
     */
    public void initPlacements(Map<String, AdPlacement> placements) {
        if (initialized)
            return;
        try {
            initialized = true;
            for (Map.Entry<String, AdPlacement> placementEntry : placements.entrySet()) {
                Placement placement = Placement.create(this, placementEntry.getValue());
                if (null == placement) {
                    LogTool.e("ZAD:PlacementManager ->", "Failed to create %s Placement from config entry: %s, %s", this.getAdType(), placementEntry.getKey(), placementEntry.getValue());
                    continue;
                }
                // The per-placement flag key is type plus slot, e.g. type "banner" and slot "home"
                // give "banner_home"; setPlacementEnabled changes only the in-memory flag and
                // writes nothing back here.
                boolean enabled = preferences.getBoolean(placement.getAdType() + "_" + placement.getSlot(), false);
                placement.setEnabled(enabled);
                // Map keys come from the config entries, and every lookup in this class passes a
                // slot string, so the keys act as slot names.
                this.placements.put(placementEntry.getKey(), placement);
                if (placement.isDefault()) {
                    defaultPlacement = placement;
                    setPlacementEnabled(defaultPlacement.getSlot(), true);
                }
            }

            // Caching starts only after every placement is registered and flagged, and cache
            // itself does nothing while the type is disabled.
            cache();
        } catch (Exception ex) {
            LogTool.e("ZAD:PlacementManager ->", ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public void addToCacheQueue(AdInstance instance) {
        cacheQueue.add(instance);
    }

    public void cache() {
        if (!isEnabled())
            return;
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            Placement placement = entry.getValue();
            if (null == placement || !placement.isEnabled())
                continue;

            placement.cache();
        }
    }

    /**
     * A timer pass lets each enabled placement decide whether to cache again, then retries queued
     * instances whose partner may have become ready.
     */
    public void checkCacheWithTimer() {
        if (!this.enabled)
            return;
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            Placement placement = entry.getValue();
            if (null == placement || !placement.isEnabled())
                continue;
            placement.checkAndCacheWithTimer();
        }

        cacheQueuedInstances();
    }

    /**
     * Unlike cache, this ignores both enabled flags, so disabled placements are emptied too.
     */
    public void clearCachedAds() {
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            Placement placement = entry.getValue();
            if (null == placement)
                continue;

            placement.clearCachedAds();
        }
    }

    @Override
    public String getAdInfo() {
        StringBuilder adInfoLog = new StringBuilder();
        adInfoLog.append("\nAdType: " + getAdType() + " is enabled: " + enabled);
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            if (null == entry || null == entry.getValue())
                continue;

            String adInfo = entry.getValue().getAdInfo();
            adInfoLog.append(adInfo);
        }

        return adInfoLog.toString();
    }

    @Override
    public float getEcpm(String slot) {
        AdInstance adInstance = getTopInstance(slot);
        if (null == adInstance) {
            return 0f;
        }

        return adInstance.getEcpm();
    }


    public Placement getPlacement(String slot) {
        return placements.get(slot);
    }

    /**
     * Returns a new list, so callers can change it without touching the placements map.
     */
    public List<Placement> getPlacementsArray() {
        return new ArrayList<>(this.placements.values());
    }

    @Override
    public synchronized boolean hasAd(String slot) {
        Placement placement = placements.get(slot);
        if (null == placement || !placement.isEnabled()) {
            LogTool.e("ZAD:PlacementManager ->", "no valid placement is found by type:" + this.getAdType() + " slot:" + slot + " or placement is not enabled.");
            return false;
        }

        Placement alternatePlacement = placements.get(placement.getAlternate());

        //Check current & alternate & default placement has ad.
        if (placement.hasAd() || (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.hasAd())
                || (defaultPlacement != null && defaultPlacement.hasAd())) {
            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isPlacementEnabled(String slot) {
        return placements.get(slot) != null && placements.get(slot).isEnabled();
    }

    @Override
    public boolean isShowing() {
        return showingInstance != null && showingInstance.isShowing();
    }

    /**
     * Listeners run first, so they can still see showingInstance through isShowing before it is
     * cleared.
     */
    public void notifyAdClosed(String type, String slot, boolean skipped) {
        LogTool.i("ZAD:", "notifyAdClosed");
        for (AdListener listener : listeners) {
            listener.onAdClosed(type, slot, skipped);
        }

        showingInstance = null;
    }

    public void notifyAdOpenFailed(String type, String slot) {
        LogTool.i("ZAD:", "notifyAdOpenFailed");
        for (AdListener listener : listeners) {
            listener.onAdOpenFailed(type, slot);
        }

        showingInstance = null;
    }

    /**
     * showingInstance stays set here, because the ad is now on screen until it is closed.
     */
    public void notifyAdOpened(String type, String slot) {
        LogTool.i("ZAD:", "notifyAdOpened");
        for (AdListener listener : listeners) {
            listener.onAdOpened(type, slot);
        }
    }

    @Override
    public void notifyAdShowFailed(String slot, AdInstance instance, String reason, String customParams) {
        try {
            String instanceName = "";
            if (instance != null && instance.adunit != null)
                instanceName = instance.adunit.id;
            LogTool.e("ZAD:", String.format("Show ad: %s failed in slot: %s, because %s. with params: %s", instanceName, slot, reason, customParams));

            for (AdListener listener : listeners) {
                listener.onAdOpenFailed(getAdType(), slot);
            }

            new AdTracker(this.getAdType() + "_show")
                    .setAdInstance(instance)
                    .addProperty("result", false)
                    .addProperty("adType", getAdType())
                    .addProperty("slot", slot)
                    .addProperty("customParams", customParams)
                    .addProperty("reason", reason)
                    .send();

            showingInstance = null;
        } catch (Exception ex) {
            LogTool.e("ZAD:PlacementManager ->", ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public void printAdInfo() {
        LogTool.e("ZAD:", getAdInfo());
    }

    public void resetPlacementCacheTime() {
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            Placement placement = entry.getValue();
            if (null == placement || !placement.isEnabled())
                continue;
            placement.resetCacheTime();
        }
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {

        if (this.enabled == enabled)
            return;

        SharedPreferences.Editor editor = this.preferences.edit();

        this.enabled = enabled;
        editor.putBoolean(this.getAdType(), enabled);
        editor.commit();

        if (!this.enabled) {

            this.clearCachedAds();
        } else {
            this.resetPlacementCacheTime();
        }

        LogTool.i("ZAD:PlacementManager ->", "setAdType:" + getAdType() + (enabled ? "enabled" : "disabled"));
    }

    @Override
    public void setPlacementEnabled(String placement, boolean enabled) {
        Placement plc = this.placements.get(placement);
        if (null != plc) {
            if (plc.isDefault()) {
                return;
            }

            if (enabled != plc.isEnabled()) {
                plc.setEnabled(enabled);
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + placement + " enabled: " + enabled);
            } else {
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + placement + " skipped.");
            }

        } else {
            LogTool.e("ZAD:PlacementManager ->", "setPlacementEnabled: %s is not exist.", placement);
        }
    }

    @Override
    public void show(String slot, String customParams) {
        printAdInfo();
        Placement placement = placements.get(slot);
        if (null == placement) {
            String reason = "placement " + slot + " is not in placementMap.";
            notifyAdShowFailed(slot, null, reason, customParams);
            return;
        }

        if (!placement.isEnabled()) {
            String reason = "placement " + slot + " is disabled.";
            notifyAdShowFailed(slot, null, reason, customParams);
            return;
        }

        AdInstance adInstance = placement.pickTopAdInstance();
        if (adInstance == null) {
            Placement alternativePlacement = placements.get(placement.getAlternate());

            //Show from alternative placement, unless the default placement
            if (alternativePlacement != null && alternativePlacement.isEnabled() && alternativePlacement.getTopAdInstance() != null) {
                adInstance = alternativePlacement.pickTopAdInstance();
            } else if ((defaultPlacement != null && !placement.getSlot().equals(defaultPlacement.getSlot()))
                    && defaultPlacement.getTopAdInstance() != null) {
                adInstance = defaultPlacement.pickTopAdInstance();
            }
        }

        if (adInstance == null) {
            String reason = "placement " + slot + " ad instance has no ad.";
            notifyAdShowFailed(slot, null, reason, customParams);
            //try to cache again
            placement.cache();
            return;
        }

        // Set before show so callbacks fired during show already find it; when show returns false,
        // notifyAdShowFailed clears it again.
        showingInstance = adInstance;
        boolean result = adInstance.show(slot, customParams);
        if (!result) {
            String reason = "Partner " + adInstance.adunit.partner + " - " + adInstance.adunit.id + ", return show failed.";
            notifyAdShowFailed(slot, adInstance, reason, customParams);
        }
    }

    /**
     * Mirrors the selection in show but only uses getTopAdInstance, and the default is consulted
     * even when it is the requested placement; it returns null when nothing is found.
     */
    public AdInstance getTopInstance(String adSlot) {
        Placement placement = placements.get(adSlot);
        if (null == placement) {
            LogTool.e("ZAD:", "getTopInstance, failed, " + adSlot + " does not exist.");
            return null;
        }

        if (!placement.isEnabled()) {
            LogTool.e("ZAD:", "getTopInstance, failed, placement " + adSlot + " is not enabled. use setPlacementEnabled to set it enable.");
            return null;
        }

        AdInstance adInstance = placement.getTopAdInstance();
        if (adInstance == null) {
            Placement alternativePlacement = placements.get(placement.getAlternate());
            if (alternativePlacement != null && alternativePlacement.isEnabled() && alternativePlacement.getTopAdInstance() != null) {
                adInstance = alternativePlacement.getTopAdInstance();
            } else if (defaultPlacement != null && defaultPlacement.getTopAdInstance() != null) {
                adInstance = defaultPlacement.getTopAdInstance();
            }
        }

        return adInstance;
    }

    /**
     * Instances whose partner is not ready stay queued for a later pass, and each instance that is
     * cached is removed.
     */
    public final void cacheQueuedInstances() {
        if (cacheQueue.size() > 0) {
            Iterator<AdInstance> iterator = cacheQueue.iterator();
            while (iterator.hasNext()) {
                AdInstance nextInstance = iterator.next();
                String partner = nextInstance.adunit.partner;

                if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(partner))
                    continue;

                nextInstance.cache();
                iterator.remove();
            }
        }
    }
}

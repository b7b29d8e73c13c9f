/*
 * cache creates the instances from the group's adunits through AdInstanceCreator on first use. It
 * then starts loading each instance that is idle, not yet held by the placement and accepted by
 * the placement's cacheable check. An instance whose partner is not ready goes to the manager's
 * cache queue instead. As the instances' listener, the group adds loaded ads to the placement and
 * forwards opens, closes and failed opens to the placement manager with the slot of the show.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The instances of one adunit group of a placement. It caches them while the placement wants
 * more, and passes their reports on: a loaded ad joins the placement, the others reach the
 * placement's manager.
 */
public class AdInstanceGroup implements AdInstanceListener {
    private static final String TAG = "ZAD:AdInstanceGroup ->";

    protected final Placement placement;
    protected final AdunitGroup adunitGroup;
    protected final List<AdInstance> instances = new ArrayList<>();

    protected AdInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        this.placement = placement;
        this.adunitGroup = adunitGroup;
    }

    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        // A group without adunits could never make an instance, so create returns null and no
        // group is built.
        if (placement == null || adunitGroup == null || adunitGroup.adunits == null || adunitGroup.adunits.isEmpty()) {
            return null;
        }
        return new AdInstanceGroup(placement, adunitGroup);
    }

    public String getName() {
        return adunitGroup.name;
    }

    /**
     * Instances are created on the first cache, once the partners are registered.
     */
    public synchronized void cache() {
        // AdInstanceCreator may return null for an adunit, and such adunits are skipped. While the
        // list stays empty, creation is tried again on each cache; the method is synchronized so
        // two calls cannot both fill the list.
        if (instances.isEmpty() && adunitGroup.adunits != null) {
            for (Adunit adunit : adunitGroup.adunits) {
                AdInstance instance = AdInstanceCreator.create(placement.getAdType(), adunit, this, adunitGroup);
                if (instance != null) {
                    instances.add(instance);
                }
            }
        }
        for (AdInstance instance : instances) {
            // Skips instances that are loading, loaded or showing, that the placement already
            // holds, or that the placement's cacheable check refuses.
            if (instance.isLoading() || instance.isReady() || instance.isShowing() || placement.hasCachedAdInstance(instance)
                    || !placement.checkAdInstanceCacheable(instance)) {
                continue;
            }
            // An instance whose partner is not ready to use is handed to the manager's cache queue
            // instead of being loaded now.
            if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(instance.adunit.partner)) {
                BasePlacementManager manager = placement.getPlacementManager();
                if (manager != null) {
                    manager.addToCacheQueue(instance);
                }
                continue;
            }
            instance.checkAndCacheImpl();
        }
    }

    private String slotOf(AdInstance instance) {
        // Uses the slot of the show once the instance has been shown, else the placement's own
        // slot.
        return instance.adShowInfo != null ? instance.adShowInfo.slot : placement.getSlot();
    }

    @Override
    public void onAdLoaded(AdInstance instance) {
        // Only loaded ads join the placement. Load failures are just logged, and a later cache
        // call can load that instance again.
        placement.addAdInstance(instance);
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, String reason) {
        LogTool.w(TAG, "%s failed to load: %s", instance, reason);
    }

    @Override
    public void onAdOpened(AdInstance instance) {
        BasePlacementManager manager = placement.getPlacementManager();
        if (manager != null) {
            manager.notifyAdOpened(instance.getAdType(), slotOf(instance));
        }
    }

    @Override
    public void onAdClosed(AdInstance instance, boolean rewarded) {
        BasePlacementManager manager = placement.getPlacementManager();
        if (manager != null) {
            // The manager takes skipped, which is the inverse of rewarded: a closed ad that gave
            // no reward counts as skipped.
            manager.notifyAdClosed(instance.getAdType(), slotOf(instance), !rewarded);
        }
    }

    @Override
    public void onAdOpenFailed(AdInstance instance, String reason) {
        BasePlacementManager manager = placement.getPlacementManager();
        if (manager != null) {
            manager.notifyAdOpenFailed(instance.getAdType(), slotOf(instance));
        }
    }

    @Override
    public void onAdClicked(AdInstance instance) {
        // Clicks are only logged here; AdInstance has already sent the click event.
        LogTool.d(TAG, "%s clicked", instance);
    }
}

/*
 * Shows one banner placement and keeps it tied to its host activity. The enabled flag is read from
 * and saved to SharedPreferences under "banner". init builds the Placement from the banner2 config
 * map and subscribes to its instance events. showBanner displays the placement's top
 * BannerInstance, or starts a load and lets onAdInstanceAdded show the result. While a banner is
 * up, the manager is registered on EventBus so that destruction of the host activity hides it.
 * init must run first: before it, placement is null and the show, cache and query methods return
 * early or report nothing.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.LogTool;
import com.velsavan.core.util.DeviceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdBannerManager implements AdController, Placement.Listener {

    /**
     * The instance on screen; non-null exactly while isShowing() is true, and cleared again by
     * hideBanner.
     */
    public BannerInstance currentBanner;
    /**
     * Host activity passed to each shown instance; onActivityDestroyed compares it by identity,
     * not equality.
     */
    public Activity currentActivity;
    public boolean initialized = false;

    /**
     * Receives onAdHeightChanged with the banner height (cast to int) on each show or swap, and 0
     * on hide.
     */
    public List<AdBannerListener> bannerListeners;
    public Placement placement;

    /**
     * shown means a show was requested, even if nothing has filled yet; currentBanner tells
     * whether an instance is actually displayed.
     */
    public boolean enabled;
    public boolean shown;
    /**
     * Offset remembered from showBanner so a later swap in onAdInstanceAdded places the new
     * instance at the same offset.
     */
    public int showOffset;
    public boolean fullWidth; //only for banner2

    public SharedPreferences preferences = null;

    /**
     * preferences is dereferenced right away here, so a null argument fails at construction even
     * though setEnabled checks for null.
     */
    public AdBannerManager(SharedPreferences preferences) {
        this.enabled = false;
        this.shown = false;
        this.currentBanner = null;
        this.showOffset = 0;
        this.fullWidth = false;
        this.placement = null;
        this.bannerListeners = new ArrayList<>();

        this.preferences = preferences;
        this.enabled = this.preferences.getBoolean("banner", false);
    }

    public final void addBannerListener(AdBannerListener listener) {
        this.bannerListeners.add(listener);
    }

    public final void removeBannerListener(AdBannerListener listener) {
        this.bannerListeners.remove(listener);
    }

    /**
     * Loads more ads only while a show is requested; when the displayed instance is a mediation
     * instance, it is left to handle its own refresh and no cache is issued.
     */
    public void cache() {
        if (!isEnabled()) {
            return;
        }

        if (isShown() && placement != null) {
            if (this.currentBanner != null &&
                    this.currentBanner.isMediationInstance()) {
                return;
            }

            placement.cache();
            LogTool.d("ZAD:Banner ->", getAdInfo());
        }
    }

    //return logical pixel
    public int getAdBannerHeightByMode(BannerHeightMode mode) {
        if (mode == BannerHeightMode.BannerStandardMode) {
            if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity()))
                return 90;

            return 50;
        } else if( mode == BannerHeightMode.BannerAdaptiveMode ) {
            PartnerInstance adaptiveBannerPartner = AdManager.getInstance().getPartnerManager().getPartnerWithAdaptiveBannerSupported();
            if( adaptiveBannerPartner == null ) {
                LogTool.e("ZAD:", "getAdSizeBannerHeight, failed, no partner with adaptive banner supported exist. Need init first! And check Applovin/Admob adapter integrated!");
                return 0;
            }
            float adaptiveHeight = adaptiveBannerPartner.getAdaptiveBannerHeight(); //DP
            return (int)adaptiveHeight;
        } else {
            return 42;
        }
    }

    public List<AdBannerListener> getAdBannerListeners() {
        return this.bannerListeners;
    }

    /**
     * Follows the shown flag rather than currentBanner, so after showBanner with no fill yet this
     * already reports the configured height instead of 0.
     */
    public float getBannerHeight() {
        if (this.placement == null) {
            return 0;
        }

        if (isShown()) {
            return getBannerAdSizeHeight();
        }

        return 0;
    }

    /**
     * For example, 50 dp at a display density of 2.0 gives 100 px; with no activity the conversion
     * yields 0.
     */
    public float getBannerHeightInPixels() {
        return dpToPixels(getBannerHeight());
    }

    /**
     * Ignores the configured mode and whether a banner is shown; only the tablet check picks 90 or
     * 50 dp.
     */
    public float getPredefinedBannerHeightInPixels() {
        if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity()))
            return dpToPixels(90);

        return dpToPixels(50);
    }

    public int getBannerAdSizeHeight() {
        BannerHeightMode mode = getBannerHeightMode();
        return getAdBannerHeightByMode(mode);
    }

    /**
     * The configured adaptive mode is downgraded to standard when no partner supports adaptive
     * banners, so callers never get a 0 dp adaptive height through this path.
     */
    public BannerHeightMode getBannerHeightMode() {
        BannerHeightMode mode = AdConfigManager.getInstance().getBannerHeightMode();
        //CHECK WHETHER TO USE ADAPTIVE BANNER
        if( mode == BannerHeightMode.BannerAdaptiveMode ) {
            PartnerInstance adaptiveBannerPartner = AdManager.getInstance().getPartnerManager().getPartnerWithAdaptiveBannerSupported();
            if( adaptiveBannerPartner == null ) {
                LogTool.w("ZAD:", "Banner mode is adaptive, but no partner with adaptive banner support is installed. Fallback to standard mode.");
                mode = BannerHeightMode.BannerStandardMode;
            }
        }
        return mode;
    }

    /**
     * Uses the display metrics of the AdManager activity; returns 0 when no activity is available
     * yet.
     */
    public final float dpToPixels(float dip) {
        if (AdManager.getInstance().getActivity() == null) {
            return 0;
        }

        Resources r = AdManager.getInstance().getActivity().getResources();

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                r.getDisplayMetrics());
    }

    // Action for diff placement.
    @Override
    public boolean hasAd(String slot) {
        // Only one placement exists, so any slot other than its own is reported as having no ad.
        if (placement == null ||
                !placement.getSlot().equals(slot)) {
            return false;
        }

        return placement.hasAd();
    }

    // status.
    @Override
    public float getEcpm(String slot) {
        // eCPM of the placement's top instance, or 0 when the slot does not match or nothing is
        // loaded.
        if (this.placement != null &&
                this.placement.getSlot().equals(slot)) {
            AdInstance adInstance = this.placement.getTopAdInstance();
            if (adInstance != null) {
                return adInstance.getEcpm();
            }
        }

        return 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isFullWidth() {
        return this.fullWidth;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void init(final AdConfigManager config) {
        // initialized is set before the config is checked, so if the map lacks the default slot,
        // placement stays null and a second init call returns here without retrying.
        if (this.initialized) {
            return;
        }

        this.initialized = true;

        Map<String, AdPlacement> placementMap = config.getBanner2Map();
        if (placementMap != null && placementMap.containsKey(AdConstant.AD_PLACEMENT_SLOT_DEFAULT)) {
            LogTool.i("ZAD:Banner ->", "banner2 config detected, using banner2 logic.");
            this.fullWidth = config.isBannerFullWidth();

            // The placement is always created under the name "banner" from the default-slot entry;
            // registering this manager makes onAdInstanceAdded fire as instances load.
            this.placement = Placement.create("banner", placementMap.get(AdConstant.AD_PLACEMENT_SLOT_DEFAULT));
            if (this.placement != null) {
                this.placement.addListener(this);
            }
        }

        // Logs both modes; the adaptive call also logs an error when no adaptive partner exists.
        LogTool.d("ZAD:Banner ->", "Banner Height by Mode: Standard: " + getAdBannerHeightByMode(BannerHeightMode.BannerStandardMode) + " AdaptiveBanner: " + getAdBannerHeightByMode(BannerHeightMode.BannerAdaptiveMode) );
    }

    public boolean hasNavigationBar() {
        // A navigation bar is assumed only when the device has neither a permanent menu key nor a
        // hardware back key.
        boolean hasMenuKey = ViewConfiguration.get(AdManager.getInstance().getActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey && !hasBackKey;
    }

    public void hideBanner() {
        LogTool.i("ZAD:Banner ->", "hideBanner, isShown:" + this.shown);
        // Cleared before the early returns, so a pending request with no fill is cancelled as
        // well: onAdInstanceAdded then ignores new instances.
        this.shown = false;

        if (this.placement == null) {
            LogTool.e("ZAD:Banner ->", "hideBanner skipped, placement is null, not successfully initialized.");
            return;
        }

        if (this.currentBanner == null) {
            LogTool.e("ZAD:Banner ->", "hideBanner failed, self.currentBanner is empty (no banner was shown now.)");
            return;
        }

        this.currentBanner.hide();

        try {
            // Registration is checked first because a request that never filled never registered.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:Banner ->", e.toString());
        }

        for (AdBannerListener listener : getAdBannerListeners()) {
            listener.onAdHeightChanged(0);
        }

        LogTool.i("ZAD:Banner ->", "hideBanner finished, currentActivity = " + currentActivity + " currentBanner = " + this.currentBanner);

        // Both references are cleared after the log so it still records what was hidden.
        this.currentActivity = null;
        this.currentBanner = null;
    }

    @Override
    public boolean isShowing() {
        // True only while an instance is displayed, unlike isShown, which also covers a pending
        // request.
        return currentBanner != null;
    }

    @Override
    public boolean isPlacementEnabled(String slot) {
        if (this.placement == null ||
                !this.placement.getSlot().equals(slot)) {
            LogTool.w("ZAD:Banner ->", "AdBannerManager.isPlacementEnabled: slot %s does not exist.", slot);
            return false;
        }

        return this.placement.isEnabled();
    }

    @Override
    public void notifyAdShowFailed(String slot, AdInstance adInstance, String errorCode, String errorMessage) {

    }

    // Action for placement.
    @Override
    public void show(String slot, String requestId) {
        // Slot and requestId are not used; this always shows at offset 0 in the AdManager
        // activity.
        showBanner(0, AdManager.getInstance().getActivity());
    }

    @Override
    public void onAdInstanceAdded(Placement placement, AdInstance newTopAdInstance) {
        // New instances are shown only when a show was requested; otherwise they simply stay
        // cached in the placement.
        if (!isShown()) {
            LogTool.e("ZAD:Banner ->", "onAdInstanceAdded, do nothing with isShown() == false");
            return;
        }

        BannerInstance topInstance = null;
        if( this.currentBanner != null ) {
            // Passes the current banner's eCPM to the placement; if the same object comes back,
            // the displayed banner is kept and nothing is hidden or re-sent.
            topInstance = (BannerInstance)this.placement.getTopAdInstance(this.currentBanner.adunit.ecpm);
            if (topInstance == this.currentBanner) {
                LogTool.e("ZAD:Banner ->", "onAdInstanceAdded, do nothing because top ad instance is current showing.");
                return;
            }
        } else {
            topInstance = (BannerInstance)this.placement.getTopAdInstance();
        }

        if( topInstance == null ) {
            LogTool.e("ZAD:Banner ->", "onAdInstanceAdded, failed to get top ad instance from placement: " + this.placement);
            return;
        }

        if (this.currentBanner != null) {
            // The old instance is hidden before the swap so that two banners are never displayed
            // at once.
            this.currentBanner.hide();
        }

        this.currentBanner = topInstance;
        this.currentBanner.setActivity(this.currentActivity);
        this.currentBanner.setShowOffset(this.showOffset);

        this.currentBanner.show(AdConstant.AD_PLACEMENT_SLOT_DEFAULT, "");

        // As in showBanner: the host activity's destruction hides the banner.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LogTool.i("ZAD:Banner ->", "showBanner(onAdInstanceAdded): offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", this.showOffset, this.currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());

        for (AdBannerListener listener : getAdBannerListeners()) {
            // Listeners get the new instance's height, which may differ from the one it replaced.
            listener.onAdHeightChanged((int) this.currentBanner.getBannerHeight());
        }
    }

    @Override
    public void onAdInstanceRemoved(Placement placement) {

    }

    @Override
    public String getAdInfo() {
        // Without a placement, init did not find a banner2 default slot.
        if (this.placement == null) {
            return "\nbanner manager not init successfully.";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("\n===============================");
        // Mode and height go through getBannerHeightMode, so the adaptive-to-standard fallback
        // shows up here.
        builder.append("\nBanner : shown = " + shown + " isEnabled: " + this.isEnabled() + "bannerMode:" + this.getBannerHeightMode().getDescription() + " bannerHeight: " + this.getBannerAdSizeHeight());
        builder.append(this.placement.getAdInfo());

        if (this.currentBanner != null) {
            builder.append("\nCurrentBanner:").append(this.currentBanner.adunit.partner).append(" : ").append(this.currentBanner.adunit.id).append(" , ecpm : " + this.currentBanner.adunit.ecpm);
        }

        builder.append("\nBanner height in pixel:" + getBannerHeightInPixels());
        builder.append("\n===============================");

        return builder.toString();
    }

    // status.
    @Override
    public void setEnabled(boolean enabled) {
        // Unchanged values skip the write; only the flag is persisted, and a banner already on
        // screen is not hidden.
        if (this.enabled == enabled) {
            return;
        }

        if (this.preferences == null) {
            LogTool.e("ZAD:", "AdBannerManager setEnabled, no valid sharedPreferences.");
            return;
        }

        this.enabled = enabled;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("banner", enabled);
        // commit writes synchronously, so the new value is on disk before this returns.
        editor.commit();
    }

    @Override
    public void setPlacementEnabled(String slot, boolean enabled) {
        // A mismatched slot is logged and ignored; only the single placement's own slot can be
        // toggled.
        if (placement == null ||
                !placement.getSlot().equals(slot)) {
            LogTool.w("ZAD:Banner ->", "AdBannerManager setPlacementEnabled, slot %s ", slot);
            return;
        }

        placement.setEnabled(enabled);
        LogTool.w("ZAD:Banner ->", "AdBannerManager setPlacementEnabled, slot %s enabled: %s", slot, enabled);
    }

    public void showBanner(int offset, Activity activity) {
        // Logged at error level on every call.
        LogTool.e("ZAD:Banner ->", "showBanner with: " + offset + " : " + activity);

        if (this.placement == null) {
            LogTool.e("ZAD:Banner ->", "showBanner failed, invalid placement");
            return;
        }

        // A second call while a request is pending or displayed is refused, so offset and activity
        // cannot change until hideBanner runs.
        if (isShown()) {
            LogTool.e("ZAD:Banner ->", "showBanner failed, banner is already shown.");
            return;
        }

        // State is recorded before looking for an instance so that onAdInstanceAdded can finish
        // the show once a load completes.
        this.shown = true;
        this.showOffset = offset;
        this.currentActivity = activity;
        if( this.currentActivity == null ) {
            // A null activity argument falls back to the AdManager activity.
            this.currentActivity = AdManager.getInstance().getActivity();
        }

        BannerInstance topInstance = (BannerInstance) this.placement.getTopAdInstance();
        if (topInstance == null) {
            // With nothing loaded, a load is started without waiting out the load interval; the
            // banner appears later via onAdInstanceAdded.
            this.placement.cacheWithoutLoadInterval();
        } else {
            this.currentBanner = topInstance;

            this.currentBanner.setActivity(this.currentActivity);
            this.currentBanner.setShowOffset(this.showOffset);

            this.currentBanner.show(AdConstant.AD_PLACEMENT_SLOT_DEFAULT, "");

            LogTool.i("ZAD:Banner ->", "showBanner: offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", this.showOffset, this.currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());

            try {
                // Registration makes onActivityDestroyed hide this banner when its host activity
                // goes away.
                if (!EventBus.getDefault().isRegistered(this)) {
                    LogTool.i("ZAD:Banner ->", "registered subscriber for ActivityDestroyedMessage");
                    EventBus.getDefault().register(this);
                }
            } catch (Exception e) {
                LogTool.e("ZAD:Banner ->", e.toString());
            }

            for (AdBannerListener listener : getAdBannerListeners()) {
                listener.onAdHeightChanged((int) this.currentBanner.getBannerHeight());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDestroyed(final ActivityDestroyedMessage message) {
        LogTool.e("ZAD:Banner ->", "onActivityDestroyed : " + message);

        // Identity check: only the activity that hosts the banner triggers a hide; other
        // activities being destroyed are ignored.
        if (message.getActivity() == this.currentActivity) {
            LogTool.e("ZAD:Banner ->", "activity: " + message.getActivity().getClass().getName() + " destroyed.");

            AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideBanner();
                }
            });
        }
    }

    public void printAdInfo() {
        // Logged at error level so the dump appears even when lower log levels are filtered.
        LogTool.e("ZAD:Banner ->", getAdInfo());
    }

    @Override
    public void addAdListener(AdListener adListener) {
        // Listeners that are not AdBannerListener are silently ignored, since only height changes
        // are reported.
        if (adListener instanceof AdBannerListener) {
            this.addBannerListener((AdBannerListener) adListener);
        }
    }

    @Override
    public void removeAdListener(AdListener adListener) {
        // Like addAdListener, removal affects only AdBannerListener instances.
        if (adListener instanceof AdBannerListener) {
            this.removeBannerListener((AdBannerListener) adListener);
        }
    }
}

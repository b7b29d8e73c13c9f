/*
 * Tracks one ad's state through isLoading, isLoaded and isShowing. cache sets loading and calls
 * cacheImpl, and the partner then reports success or failure. show records the slot and calls
 * showImpl. A close or a failed open clears the loaded state and releases the partner's ad. The
 * load, show and click reports also send an AdTracker event named by ad type and event, such as
 * interstitial_load. cache and show change the flags on the calling thread; the reports change
 * them on the ad thread.
 */
package com.velsavan.ad.model.bo;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.tracking.trackers.AdTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One ad of one partner adunit: it is cached (loaded), then shown once. A partner adapter
 * implements the hooks and reports the SDK's callbacks through the protected on* methods, which
 * reach the listener on the ad thread. Instances order highest eCPM first and compare equal only
 * to themselves.
 */
public abstract class AdInstance implements Comparable<AdInstance> {
    /**
     * A shared counter that gives each instance a unique creation number, used to break eCPM ties
     * in compareTo.
     */
    private static final AtomicLong nextSequence = new AtomicLong();

    public Adunit adunit;
    public AdShowInfo adShowInfo;
    public boolean isLoaded;
    protected final AdInstanceListener listener;
    protected boolean isLoading;
    protected boolean isShowing;
    protected boolean rewarded;
    private final long sequence = nextSequence.incrementAndGet();
    /**
     * Set when loading starts. cacheDuration is the time until the load succeeded: a load started
     * at 1000 ms that succeeds at 3500 ms gives 2500.
     */
    private long cacheStartTime;
    private long cacheDuration;

    public AdInstance(Adunit adunit, AdInstanceListener listener) {
        this.adunit = adunit;
        this.listener = listener;
    }

    public abstract String getAdType();

    public float getEcpm() {
        return (float) adunit.ecpm;
    }

    public boolean isReady() {
        return isLoaded;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public boolean isMediationInstance() {
        return false;
    }

    public AdMediationInstanceInfo getMediationInfo() {
        return null;
    }

    /**
     * Starts loading unless the instance is loading or loaded; false when nothing was started.
     */
    public boolean cache() {
        // No second load starts while one is pending or while an ad is held.
        if (isLoading || isLoaded) {
            return false;
        }
        isLoading = true;
        cacheStartTime = System.currentTimeMillis();
        // If the hook does not start a load, loading is cleared so that a later cache can try
        // again.
        if (!cacheImpl()) {
            isLoading = false;
            return false;
        }
        return true;
    }

    public boolean show(String slot, String customParams) {
        if (!isReady()) {
            return false;
        }
        // Each show gets a new show info, so later reports use the slot of this show.
        adShowInfo = new AdShowInfo(slot, customParams);
        // rewarded starts false on each show; onAdClosed passes it on to the listener.
        rewarded = false;
        isShowing = true;
        // When the show is refused, only isShowing is cleared; isLoaded stays set, so the ad can
        // still be shown.
        if (!showImpl()) {
            isShowing = false;
            return false;
        }
        return true;
    }

    /**
     * Clears the loaded ad and both load flags so the instance can be cached again; isShowing is
     * left as it is.
     */
    public void resetAdStatus() {
        isLoaded = false;
        isLoading = false;
        releaseAd();
    }

    public void checkAndCacheImpl() {
        cache();
    }

    public abstract boolean cacheImpl();

    public abstract boolean showImpl();

    public void releaseAd() {
    }

    public void onAdRevenuePaid(double revenue) {
    }

    public AdTracker generateInstanceTracker(String eventType) {
        return new AdTracker(eventType).setAdInstance(this);
    }

    protected void runOnAdThread(Runnable runnable) {
        // The ad thread is AdManager's worker handler, so the reports run one after another with
        // other ad-thread work.
        AdManager.getInstance().getAdWorkerHandler().post(runnable);
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void track(String eventType, boolean result, String reason) {
        // The event name joins the ad type and the event, for example interstitial_show.
        AdTracker tracker = generateInstanceTracker(getAdType() + "_" + eventType);
        if (tracker != null) {
            tracker.addProperty("result", result).addProperty("reason", reason).send();
        }
    }

    protected void onAdLoadSucceed() {
        runOnAdThread(() -> {
            isLoading = false;
            isLoaded = true;
            // Measured from cacheStartTime, which cache set when the load started.
            cacheDuration = System.currentTimeMillis() - cacheStartTime;
            track("load", true, null);
            listener.onAdLoaded(this);
        });
    }

    protected void onAdLoadFailed(String reason) {
        runOnAdThread(() -> {
            isLoading = false;
            track("load", false, reason);
            listener.onAdLoadFailed(this, reason);
        });
    }

    protected void onAdOpened() {
        runOnAdThread(() -> {
            track("show", true, null);
            listener.onAdOpened(this);
        });
    }

    protected void onAdClosed() {
        runOnAdThread(() -> {
            isShowing = false;
            // After a close the instance is no longer loaded, so it must be cached again before
            // the next show.
            isLoaded = false;
            releaseAd();
            listener.onAdClosed(this, rewarded);
        });
    }

    protected void onAdOpenFailed(String reason) {
        runOnAdThread(() -> {
            isShowing = false;
            isLoaded = false;
            releaseAd();
            track("show", false, reason);
            listener.onAdOpenFailed(this, reason);
        });
    }

    protected void onAdClicked() {
        runOnAdThread(() -> {
            track("click", true, null);
            listener.onAdClicked(this);
        });
    }

    @Override
    public int compareTo(AdInstance other) {
        // The arguments are reversed so that a higher eCPM sorts first; for example, 5.0 comes
        // before 2.0. When eCPMs are equal, the instance created earlier comes first.
        int byEcpm = Double.compare(other.adunit.ecpm, adunit.ecpm);
        return byEcpm != 0 ? byEcpm : Long.compare(sequence, other.sequence);
    }

    @Override
    public String toString() {
        return getAdType() + "[" + adunit.partner + ":" + adunit.id + " ecpm " + adunit.ecpm + "]";
    }
}

/*
 * Base class for banner ad instances: it attaches the subclass's banner view to the bottom of the
 * current activity's content root, detaches it on hide, and records revenue. setActivity must be
 * called before show, because showImpl needs currentActivity and hide clears it once the view is
 * removed. Sizes come from the banner manager held by the AdManager singleton, and subclasses
 * supply the view and its height. Revenue callbacks run on the ad thread, where they feed the
 * daily recorder and an accumulating tracker and then post an AdRevenuePaidMessage on EventBus.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.tracking.recorder.AdRevenueTimeRecorder;
import com.velsavan.ad.tracking.trackers.AdRevenueAccuTracker;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.tracking.message.AdRevenuePaidMessage;

import org.greenrobot.eventbus.EventBus;

public abstract class BannerInstance extends AdInstance {
    private static final String TAG = "ZAD:BannerV2 ->";

    /**
     * Widths are in dp; getAdSizeBannerWidth compares them with the screen width in dp.
     */
    public static final int AD_BANNER_WIDTH = 320;
    public static final int AD_BANNER_HEIGHT = 42;
    public static final int AD_BANNER_HEIGHT_STANDARD = 50;
    public static final int AD_BANNER_HEIGHT_TABLET = 90;
    public static final int AD_BANNER_WIDTH_TABLET_MIDDLE = 600;
    public static final int AD_BANNER_WIDTH_TABLET_LARGE = 728;
    /**
     * Passed as the threshold of the accumulating revenue tracker in onAdRevenuePaid.
     */
    private static final double BANNER_REVENUE_REPORT_THRESHHOLD = 0.005;

    public Activity currentActivity;
    /**
     * Pixel offset from which the banner's pixel height is subtracted to get its bottom margin;
     * values of zero or less leave the margin unset.
     */
    public int showOffset;

    public BannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    public void checkAndCacheImpl() {
        // just simply try to load
        this.cache();
    }

    @Override
    public boolean isReady() {
        return this.isLoaded;
    }

    public void onAdHidden() {
    }

    public void onAdShown() {
    }

    @Override
    public void releaseAd() {

    }

    /**
     * The daily record is updated before the tracker, which receives that recorder; an exception
     * at any step skips the remaining steps and is only logged.
     */
    @Override
    public void onAdRevenuePaid(double revenue) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AdManager.getInstance().getContext();

                    AdRevenueTimeRecorder revenueTimeRecorder = AdRevenueTimeRecorder.Recorders.getDefaultDialyRecorder(context);
                    revenueTimeRecorder.recordRevenueForType(revenue, getAdType());

                    new AdRevenueAccuTracker(BANNER_REVENUE_REPORT_THRESHHOLD, getAdType() + "_revenue_paid", AdManager.getInstance().getContext())
                            .addRevenue(revenue)
                            .setAdRevenueDailyRecord(revenueTimeRecorder)
                            .addProperty("currentRevenue", revenue)
                            .addProperty("adType", getAdType())
                            .setAdInstance(BannerInstance.this)
                            .send();

                    EventBus.getDefault().post(new AdRevenuePaidMessage(revenue));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogTool.e("ZAD:", "onAdRevenuePaid, error occurred: %s", ex.getLocalizedMessage());
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void setShowOffset(int showOffset) {
        this.showOffset = showOffset;
    }

    @Override
    public boolean showImpl() {
        try {
            if (this.currentActivity == null) {
                LogTool.e(TAG, "showImpl failed, no valid currentActivity.");
                return false;
            }

            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        View banner = getBanner();
                        if (null == banner) {
                            LogTool.e(TAG, "showImpl, failed to show for invalid banner view");
                            return;
                        }

                        // Checked again inside the runnable because hide may have cleared the
                        // activity before this ran.
                        if (null == currentActivity) {
                            LogTool.e(TAG, "showImpl, failed to show for invalid current activity.");
                            return;
                        }

                        // The view's id is stored as its tag so findViewWithTag below can tell
                        // whether this banner is already under the current root.
                        banner.setTag(banner.getId());

                        ViewGroup rootView = currentActivity.findViewById(android.R.id.content);
                        banner.setVisibility(View.VISIBLE);
                        if (rootView.findViewWithTag(banner.getId()) == null) {
                            // A banner still under another activity's root leaves it first.
                            if (banner.getParent() != null) {
                                ((ViewGroup) banner.getParent()).removeView(banner);
                            }
                            rootView.addView(banner, createBannerLayoutParams(currentActivity, rootView));
                            // Set banner to top, otherwise it can be covered by predecessor views.
                            rootView.bringChildToFront(banner);
                        } else {
                            // View added, mean banner not destroyed and still attach to current activity ,so just bring to front of its parent.
                            banner.getParent().bringChildToFront(banner);
                        }

                        onAdShown();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogTool.e("ZAD:", "showImpl failed with error: %s", ex.getLocalizedMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogTool.e("ZAD:", "showImpl failed with error: %s", ex.getLocalizedMessage());
        }
        return true;
    }

    public void hide() {
        // The banner is fetched before posting, so the runnable removes the view that was current
        // at call time.
        try {
            final View banner = getBanner();
            if (null == banner) {
                LogTool.e("ZAD:", "BannerInstance.hide failed, no valid bannerView exist");
                return;
            }

            if (null == this.currentActivity) {
                LogTool.e("ZAD:", "BannerInstance.hide failed, no valid currentActivity exist.");
                return;
            }

            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null == banner) {
                            LogTool.e("ZAD:", "BannerInstance.hide failed, no valid banner view exist.");
                            return;
                        }

                        if (banner.getParent() != null) {
                            ((ViewGroup) banner.getParent()).removeView(banner);
                        }
                        banner.setVisibility(View.INVISIBLE);
                        onAdHidden();
                        // Cleared after hiding, so the next show needs setActivity again.
                        currentActivity = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogTool.e("BannerInstance.hide failed with error: %s", ex.getLocalizedMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogTool.e("ZAD:", "BannerInstance.hide failed with error: %s", ex.getLocalizedMessage());
        }
    }

    /**
     * The height comes from AdManager's pixel height, not from the manager's size height used for
     * the margin. E.g. showOffset 60 with height 50 at density 2 gives a bottom margin of 60 - 100
     * = -40. Roots that are neither FrameLayout nor RelativeLayout get LinearLayout params with no
     * bottom alignment or margin.
     */
    public ViewGroup.LayoutParams createBannerLayoutParams(Activity activity, ViewGroup rootView) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float bannerHeight = getBannerManager().getBannerAdSizeHeight();
        int bottomMargin = (int) (this.showOffset - bannerHeight * dm.density);
        if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AdManager.getInstance().getBannerHeightInPixels());
            layoutParams.gravity = Gravity.BOTTOM;
            if (showOffset > 0)
                layoutParams.bottomMargin = bottomMargin;
            return layoutParams;
        } else if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AdManager.getInstance().getBannerHeightInPixels());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (showOffset > 0)
                layoutParams.setMargins(0, 0, 0, bottomMargin);
            return layoutParams;
        } else {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AdManager.getInstance().getBannerHeightInPixels());
        }
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    public int getAdSizeBannerHeight() {
        return this.getBannerManager().getBannerAdSizeHeight();
    }

    /**
     * Full-width mode returns the whole screen width in dp; otherwise the width snaps down to the
     * largest fixed width that fits. E.g. 1080 px at density 2.625 is about 411 dp, so 320 is
     * returned, and 1600 px at density 2 is 800 dp, so 728 is returned.
     */
    public int getAdSizeBannerWidth() {
        AdManager adManager = AdManager.getInstance();
        Activity activity = adManager.getActivity();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        if (this.getBannerManager().isFullWidth()) {
            return (int) screenWidthDp;
        } else {
            if (screenWidthDp >= AD_BANNER_WIDTH_TABLET_LARGE)
                return AD_BANNER_WIDTH_TABLET_LARGE;
            else if (screenWidthDp >= AD_BANNER_WIDTH_TABLET_MIDDLE)
                return AD_BANNER_WIDTH_TABLET_MIDDLE;
            else
                return AD_BANNER_WIDTH;
        }
    }

    /**
     * Looked up through the singleton on every call rather than stored.
     */
    public AdBannerManager getBannerManager() {
        AdManager adManager = AdManager.getInstance();
        return adManager.getBannerManager();
    }

    @Override
    public AdTracker generateInstanceTracker(String eventType) {
        return null;
    }

    public abstract View getBanner();

    public abstract float getBannerHeight();

}

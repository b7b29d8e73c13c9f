/*
 * Base class for ad network partner adapters. init stores the partner config and its ban flag,
 * marks the instance initialized, and stops early if the partner is banned. Otherwise it forwards
 * any stored user consent and calls the subclass's initialize with a wrapping listener that
 * records readiness. Every outcome of init reaches the caller through dispatchInitResult, which
 * posts to the ad worker handler, so the callback never runs inside init itself. When initialize
 * returns false, a worker task records the elapsed seconds and reports failure. The
 * InstanceCreator factories and the optional features (adaptive banner, debug view, mediation
 * provider) default to null, false or no-ops.
 */
package com.velsavan.ad.partner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.BanManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;

import java.util.Date;

/** Partner 的抽象类，封装 Partner 的初始化等相关流程
 */
public abstract class PartnerInstance implements InstanceCreator {
    /**
     * Partner config passed to init or setAdPartner; getIsBanned looks the partner up in
     * BanManager by its name.
     */
    public AdPartner adPartner;
    public boolean initialized;
    public Date initStartDate;
    public boolean ready;
    public boolean banned;
    /**
     * Seconds from initStartDate to the failure report, set only on the not-supported path; for
     * example 1500 ms gives 1.5f.
     */
    public float initDuration;

    //region Partner 初始化及状态
    /**
     * Partner banned状态在 {@link PartnerInstance#init(Activity, AdPartner, OnInitializeListener)} 时由参数 {@link AdPartner#banned}
     * 设定，之后可通过 {@link PartnerInstance#setBanned(boolean)} 更新
     * @return 本partner是否被禁用
     */
    public boolean getIsBanned(){
        // Before init a partner is never reported banned, so callers see it only as not
        // initialized.
        if(!initialized){
            return false;
        }
        // 非生产环境下，需要额外判断 BanManager 中的结果
        if(!AdManager.isProduction() && !BanManager.getInstance().isEnabled()){
            // In non-production with BanManager disabled, every ban is ignored, including the
            // adPartner.banned flag.
            return false;
        }

        // 通过BanManager或者adPartner.banned判断
        return banned || adPartner != null && BanManager.getInstance().isPartnerBanned(this.adPartner.name);
    }
    /**
     * @return 本partner是否初始化成功并准备就绪
     */
    public boolean getIsReadyToUse(){
        // ready becomes true only through the success callback of initialize, so both flags must
        // hold.
        return initialized && ready;
    }
    /**
     * 初始化Partner。Partner的初始化结果必须通过参数 {@link OnInitializeListener} 返回。
     */
    public void init(Activity activity, AdPartner adPartner, OnInitializeListener callback) {
        // A repeated call still fires the caller's listener once, with failure, instead of
        // returning silently.
        if(initialized){
            LogTool.e("ZAD:", "partner init skipped: " + this.getAdPartner().name + " is already initialized.");
            dispatchInitResult(callback, false);
            return;
        }

        this.adPartner = adPartner;
        // adPartner must be non-null here; its banned flag is copied so later setBanned calls can
        // change it.
        banned = adPartner.banned;
        // Set before the ban check, which answers only for an initialized partner, and never
        // cleared, also on failure or a ban, so any later init call is rejected.
        initialized = true;

        if(getIsBanned()){
            LogTool.e("ZAD:", "partner init skipped: " + this.getAdPartner().name + " is banned.");
            dispatchInitResult(callback, false);
            return;
        }

        // Consent is passed on before initialize so the SDK starts with it applied; the base
        // setUserConsentAccepted does nothing.
        if(ZenApp.INSTANCE.getUserConsent().getHasGotUserConsent()){
            setUserConsentAccepted(ZenApp.INSTANCE.getUserConsent().getConsentType());
        }

        // initStartDate is read by the failure path to compute initDuration.
        initStartDate = new Date();
        // The wrapper sets ready synchronously before posting, so getIsReadyToUse already holds
        // the result when the caller's callback runs.
        boolean isNotSupport = !initialize(activity, adPartner, new OnInitializeListener(){
            @Override
            public void onInitialized(boolean success) {
                ready = success;
                dispatchInitResult(callback, success);
            }
        });

        // initialize 返回 false 时，在工作线程上报初始化失败
        if(isNotSupport) {
            final PartnerInstance self = this;
            AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    Date now = new Date();
                    // Elapsed milliseconds become seconds, for example 2350 ms becomes 2.35f.
                    long initDuration = now.getTime() - self.initStartDate.getTime();
                    float initSeconds = initDuration / 1000f;
                    self.initDuration = initSeconds;
                    self.ready = false;

                    LogTool.i("ZAD:", "Partner: " + self.adPartner.name + " initialized failed.");

                    self.dispatchInitResult(callback, false);
                }
            });
        }

    }
    public abstract boolean initialize(Activity activity, AdPartner adPartner, OnInitializeListener callback);
    public void setAdPartner(AdPartner adPartner){
        this.adPartner = adPartner;
    }
    public AdPartner getAdPartner(){
        return adPartner;
    }
    /**
     * Keeps the local flag and adPartner.banned in step; with no adPartner only the local flag
     * changes.
     */
    public void setBanned(boolean banned){
        this.banned = banned;
        if(this.adPartner != null){
            this.adPartner.banned = banned;
            LogTool.i("ZAD:", "update partner "+this.adPartner.name+" banned status: "+ adPartner.banned);
        }
    }
    /**
     * No-op hook that subclasses override to pass the consent type to their SDK.
     */
    public void setUserConsentAccepted(String consentType){}
    public void setVerboseLoggingEnabled(boolean enabled){
        LogTool.w("ZAD:", "PartnerInstance setVerboseLoggingEnabled unimplemented: " + enabled);
    }
    //endregion

    //region Instance创建接口
    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup){
        return null;
    }
    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener){
        return null;
    }
    public Context getContext(){
        return AdManager.getInstance().getContext();
    }
    //endregion

    public abstract String getSDKVersion();
    public abstract String getPartnerName();
    public int getPriority(){
        return Integer.MAX_VALUE;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback(){
        return null;
    }
    public boolean isSupportAdaptiveBanner(){
        return false;
    }
    public float getAdaptiveBannerHeight(){
        return 0f;
    }
    public boolean hasDebugView() {
        return false;
    }
    public void showDebugView() {

    }
    public String getMediationProvider(){
        return null;
    }

    /**
     * 通过本方法验证module是否正确配置
     *
     */
    public void validateModule(ZenModuleValidationResult result) {
    }

    //region methods of dispatcher thread
    public final void dispatchInitResult(final OnInitializeListener listener, final boolean isSuccess){
        // Posts even when the listener is null. An exception thrown by the listener is caught and
        // logged, so it does not escape into the worker handler.
        AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onInitialized(isSuccess);
                    }
                } catch (Exception e) {
                    LogTool.e("ZAD:", e.getLocalizedMessage());
                }
            }
        });
    }
    public interface OnInitializeListener {
        void onInitialized(boolean success);
    }
}
//endregion

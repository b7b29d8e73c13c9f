/*
 * Sets the base contract every tracking provider follows. TKManager calls initWithModel first and
 * onRegisterEventRecorders next, which puts the model's events into the dispatcher under this
 * provider's name. dispatch then calls one track method per matching recorder, or once with null
 * for an auto-recording provider. The base track methods return false. trackEvent(model, TKEvent)
 * forwards to the name-and-params overload, so subclasses override that overload.
 */
package com.velsavan.tracking.model.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A tracking service. Each track method returns whether the provider took the event; this base
 * takes none, so a provider overrides the events it records.
 */
public abstract class TKProvider {
    /**
     * Null until initWithModel runs. TKManager reads it to decide on auto-recording and on late
     * initialization.
     */
    public TKProviderModel model;
    private final AtomicInteger logId = new AtomicInteger();

    /**
     * A subclass that returns false is not registered by TKManager's init loop. The base sets the
     * model before returning.
     */
    public boolean initWithModel(Context context, TKProviderModel model) {
        this.model = model;
        return true;
    }

    public abstract String getProviderName();

    public String getSDKVersion() {
        return "";
    }

    public boolean hasDebugView() {
        return false;
    }

    public void showDebugView(Context context) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Registers the events that the provider's model lists, each bound to this provider.
     */
    public void onRegisterEventRecorders(TKEventDispatcher eventDispatcher) {
        // A provider without a model has no recorders and is not auto-recording. It therefore only
        // receives events through trackEventByProvider.
        if (model == null || model.events == null) {
            return;
        }
        for (TKEventRecorderModel recorder : model.events) {
            // Overwrites the shared recorder objects' providerName, so getRecorders' name filter
            // matches this provider whatever the config said.
            recorder.providerName = getProviderName();
            eventDispatcher.registerEventModelWithRecorder(recorder.eventName, recorder);
        }
    }

    /**
     * A new id for each log line of a tracked event.
     */
    public String getCurrentLogId() {
        // AtomicInteger gives concurrent calls distinct ids. The first call returns the provider
        // name followed by "-1".
        return getProviderName() + "-" + logId.incrementAndGet();
    }

    public boolean trackStandardPurchase(TKEventRecorderModel model, float revenue, String currency, JsonObject param) {
        return false;
    }

    public boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, JsonObject param) {
        return false;
    }

    public boolean trackStandardLevelEnd(TKEventRecorderModel model, int level, boolean success, JsonObject param) {
        return false;
    }

    public boolean trackStandardAdImpression(TKEventRecorderModel model, String adType, JsonObject param) {
        return false;
    }

    public boolean trackStandardAdClick(TKEventRecorderModel model, String adType, JsonObject param) {
        return false;
    }

    public boolean trackStandardAdIvPlay(TKEventRecorderModel model, JsonObject param) {
        return false;
    }

    public boolean trackStandardAdRvPlay(TKEventRecorderModel model, JsonObject param) {
        return false;
    }

    public boolean trackStandardTutorialBegin(TKEventRecorderModel model, String contentId, JsonObject param) {
        return false;
    }

    public boolean trackStandardTutorialComplete(TKEventRecorderModel model, String contentId, JsonObject param) {
        return false;
    }

    public boolean trackStandardUnlockAchievement(TKEventRecorderModel model, String achievementId, JsonObject param) {
        return false;
    }

    public boolean trackStandardCompleteRegistration(TKEventRecorderModel model, String method, JsonObject param) {
        return false;
    }

    /**
     * The model parameter shadows the field: it is the recorder, and it is null for auto-record
     * calls.
     */
    public boolean trackEvent(TKEventRecorderModel model, String eventName, JsonObject param) {
        return false;
    }

    public boolean trackEvent(TKEventRecorderModel model, TKEvent event) {
        return trackEvent(model, event.name, event.parameters);
    }
}

/*
 * Builds one analytics event: a name plus a Gson JsonObject of properties, seeded with a random
 * uuid for each tracker. Fluent setters return this so calls chain, copying fields from an ad
 * unit, ad instance, mediation info, show info or daily revenue record. Most setters catch
 * exceptions and log them instead of throwing. A later write to the same key replaces the earlier
 * value, as Gson's JsonObject does. send then hands a TKEvent with this name and these properties
 * to each tracking provider that AdConfigManager lists.
 */
package com.velsavan.ad.tracking.trackers;

import com.google.gson.JsonObject;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.bo.AdShowInfo;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.tracking.recorder.AdRevenueTimeRecorder;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.model.po.TKEvent;

import java.util.UUID;

public class AdTracker {
    public JsonObject properties;
    public String eventName;

    public AdTracker(String eventName){
        this.eventName = eventName;
        properties = new JsonObject();
        // Each new tracker gets a distinct uuid; calling send twice on the same tracker reuses it.
        addProperty("uuid", UUID.randomUUID().toString());
    }

    public AdTracker setAdUnit(Adunit adunit){
        if (adunit == null) {
            LogTool.e("ZAD:", "setAdUnit failed, adunit is null");
            return this;
        }
        try {
            addProperty("partner", adunit.partner);
            addProperty("adunit", adunit.id);
            addProperty("isBidding", adunit.isBidding);
            // setAdInstance may later replace this ecpm with the instance's own value.
            addProperty("ecpm", adunit.ecpm);
            addProperty("isSmartSeg", adunit.isSmartSeg);
        }catch(Exception e){
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }
    public AdTracker addProperty(String propertyKey, boolean value){
        properties.addProperty(propertyKey, value);
        return this;
    }
    public AdTracker addProperty(String propertyKey, int value){
        properties.addProperty(propertyKey, value);
        return this;
    }
    public AdTracker addProperty(String propertyKey, long value){
        properties.addProperty(propertyKey, value);
        return this;
    }
    public AdTracker addProperty(String propertyKey, float value){
        properties.addProperty(propertyKey, value);
        return this;
    }
    public AdTracker addProperty(String propertyKey, double value){
        properties.addProperty(propertyKey, value);
        return this;
    }

    public AdTracker addProperty(String propertyKey, String value){
        try {
            // Null or empty strings are skipped, so the key is left out rather than stored empty.
            if (value != null && value.length() > 0) {
                properties.addProperty(propertyKey, value);
            }
        }catch(Exception e){
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }

    public AdTracker addProperty(String propertyKey, JsonObject value){
        properties.add(propertyKey, value);
        return this;
    }

    /**
     * Entries are keyed index_0, index_1 and so on. A null array or element throws inside the try,
     * and then the whole property is left out, because it is added only after the loop.
     */
    public AdTracker addProperty(String propertyKey, AdInstance[] instances){
        try {
            JsonObject jsonObject = new JsonObject();
            for (int i = 0; i < instances.length; i++) {
                Adunit adunit = instances[i].adunit;
                JsonObject adunitJson = new JsonObject();
                adunitJson.addProperty("partner", adunit.partner);
                adunitJson.addProperty("adunit", adunit.id);
                adunitJson.addProperty("isBidding", adunit.isBidding);
                adunitJson.addProperty("ecpm", adunit.ecpm);
                jsonObject.add("index_" + i, adunitJson);
            }
            properties.add(propertyKey, jsonObject);
        }catch(Exception e){
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }
    public AdTracker setMediationInfo(AdMediationInstanceInfo mediationInfo){
        if (mediationInfo == null) {
            return this;
        }
        try {
            JsonObject mediationMap = new JsonObject();
            mediationMap.addProperty("provider", mediationInfo.getProvider());
            mediationMap.addProperty("networkName", mediationInfo.getNetworkName());
            mediationMap.addProperty("adUnitId", mediationInfo.getAdUnitId());
            mediationMap.addProperty("creativeId", mediationInfo.getCreativeId());
            mediationMap.addProperty("revenue", mediationInfo.getRevenue());
            properties.add("mediationInfo", mediationMap);
        }catch (Exception e){
            LogTool.e("ZAD:", e.getLocalizedMessage());
        }
        return this;
    }
    public AdTracker setAdShowInfo(AdShowInfo adShowInfo){
        if(adShowInfo == null){
            return this;
        }

        try {
            this.addProperty("slot", adShowInfo.slot);
            this.addProperty("customParams", adShowInfo.customParams);
            this.addProperty("showTime",adShowInfo.showTime);
        }catch (Exception e){
            LogTool.e("ZAD:", e.getLocalizedMessage());
        }

        return this;
    }
    public AdTracker setAdInstance(AdInstance adInstance){
        if (adInstance == null) {
            return this;
        }
        
        // Mediation details are added only for mediation instances.
        if(adInstance.isMediationInstance()){
            setMediationInfo(adInstance.getMediationInfo());
        }

        setAdUnit(adInstance.adunit);
        setAdShowInfo(adInstance.adShowInfo);

        // This runs after setAdUnit, so a non-zero instance ecpm overrides the unit's value: unit
        // 1.2 and instance 3.4 give 3.4. A value of 0 keeps the unit's ecpm.
        if (adInstance.getEcpm() != 0) {
            addProperty("ecpm", adInstance.getEcpm());
        }
        return this;
    }

    public AdTracker setAdRevenueDailyRecord(AdRevenueTimeRecorder dailyRecord){
        if (dailyRecord == null) {
            LogTool.e("ZAD:", "setAdRevenueDailyRecord failed, invalid parameter");
            return this;
        }

        JsonObject revenueMap = new JsonObject();
        // Only ad types with positive revenue are included; the map is still added when it ends up
        // empty.
        for (String adType : AdConstant.getAllAdTypes()) {
            double revenue = dailyRecord.getDailyRevenueForType(adType);
            if (revenue > 0) {
                revenueMap.addProperty(adType, revenue);
            }
        }
        
        properties.add("dailyRevenueMap", revenueMap);
        return this;
    }

    public void send() {
        // Each provider gets its own TKEvent built on the same properties object; with no
        // providers nothing is sent.
        for (String provider : AdConfigManager.getInstance().getTrackingProviders()) {
            TKManager.getInstance().trackEventByProvider(provider, new TKEvent(eventName,properties));
            LogTool.d("ZAD:", "track event: %s by provider: %s", eventName, provider);
        }
    }
}

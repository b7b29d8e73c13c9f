/*
 * Holds one mediated ad's provider, ad unit, creative id, network name and revenue as a mutable
 * record. Setters fill it, reset clears it while keeping the provider, and toString reports it.
 */
package com.velsavan.ad.model.bo;

public class AdMediationInstanceInfo {

    public AdMediationInstanceInfo(String provider) {
        this.provider = provider;
    }

    /**
     * Set only by the constructor; no setter changes it and reset leaves it as it is.
     */
    private String provider;
    // 中介广告单元
    private String adUnitId;
    // 创意id
    private String creativeId;
    // 中介名称
    private String networkName;
    // 收益
    private double revenue;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getProvider() {
        return provider;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Clears fields to empty strings rather than null.
     */
    public void reset() {
        networkName = "";
        adUnitId = "";
        creativeId = "";
        revenue = 0.0D;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /**
     * Network name and ad unit id are always written together as one pair.
     */
    public void setMediationInfo(String networkName, String adUnitId) {
        this.networkName = networkName;
        this.adUnitId = adUnitId;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    /**
     * Leaves out the provider.
     */
    @Override
    public String toString() {
        return "AdMediationInstanceInfo{" +
                "networkName='" + networkName + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", revneue='" + revenue + '\'' +
                '}';
    }
}

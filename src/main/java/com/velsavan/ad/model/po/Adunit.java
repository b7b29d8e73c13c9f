package com.velsavan.ad.model.po;

/**
 * One partner ad unit and the eCPM it is ranked by.
 */
public class Adunit {
    public String partner;
    public String id;
    public double ecpm;
    public boolean isBidding;
    public boolean isSmartSeg;
}

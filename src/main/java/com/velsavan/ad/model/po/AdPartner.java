/*
 * A partner's config entry: its name, whether it is banned and whether it serves as a mediation
 * provider.
 */
package com.velsavan.ad.model.po;

public class AdPartner {
    public String name;
    public boolean banned;
    public boolean useAsMediationProvider;

    @Override
    public String toString() {
        return "AdPartner{name='" + name + "', banned=" + banned + ", useAsMediationProvider=" + useAsMediationProvider + "}";
    }
}

package com.velsavan.ad.manager;

import android.content.SharedPreferences;

/**
 * The debug switch of each partner, kept in the ad settings; a partner is enabled until switched off.
 */
public class PartnerDebugSwitch {
    private static final String KEY_PREFIX = "zad_partner_enabled_";
    private final SharedPreferences preferences;

    public PartnerDebugSwitch(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isEnabled(String partner) {
        return preferences.getBoolean(KEY_PREFIX + partner, true);
    }

    public void setEnabled(String partner, boolean enabled) {
        preferences.edit().putBoolean(KEY_PREFIX + partner, enabled).commit();
    }
}

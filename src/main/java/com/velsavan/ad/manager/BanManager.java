/*
 * Keeps the set of banned partner names read from shared preferences, and isPartnerBanned answers
 * from that copy. Until init runs, the set is empty and isEnabled is false.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The partners banned on this device, kept in the ad settings.
 */
public class BanManager {
    private static final String KEY_BANNED_PARTNERS = "com.zenad.store.banned";
    private static final BanManager instance = new BanManager();

    private Set<String> bannedPartners = new HashSet<>();
    private boolean enabled;

    public static BanManager getInstance() {
        return instance;
    }

    /**
     * The stored set is copied, since a set returned by getStringSet must not be modified. All
     * methods are synchronized, so readers see the set and the flag from the same init.
     */
    public synchronized void init(SharedPreferences preferences) {
        bannedPartners = new HashSet<>(preferences.getStringSet(KEY_BANNED_PARTNERS, new HashSet<>()));
        enabled = true;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isPartnerBanned(String partnerName) {
        return bannedPartners.contains(partnerName);
    }
}

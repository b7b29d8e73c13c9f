package com.velsavan.ad.manager.banner;

/**
 * How tall the banner is: 50 dp (90 on tablets), 42 dp, or as the partner's adaptive banner.
 * The config's banner2.bannerHeightMode gives 0, 1 or 2.
 */
public enum BannerHeightMode {
    BannerStandardMode(0, "standard"),
    Banner42Mode(1, "42dp"),
    BannerAdaptiveMode(2, "adaptive");

    private final int value;
    private final String description;

    BannerHeightMode(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public static BannerHeightMode valueFrom(int value) {
        for (BannerHeightMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return Banner42Mode;
    }

    public String getDescription() {
        return description;
    }
}

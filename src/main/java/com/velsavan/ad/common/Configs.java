package com.velsavan.ad.common;

import com.velsavan.core.ZenApp;

/**
 * The ad module's server settings, read from the SDK config.
 */
public final class Configs {
    public static final Configs INSTANCE = new Configs();

    private Configs() {}

    public String getAdConfigApiUrl() {
        return ZenApp.INSTANCE.getServerInfo().getAdConfigServerUrl();
    }
}

package com.velsavan.ad.tracking;

import com.velsavan.core.ZenApp;
import com.velsavan.tracking.provider.sdkhttp.TKProviderSdkHTTP;

/**
 * The "adsHTTP" tracking provider: uploads each ad event to the SDK's ads event server.
 */
public class TKProviderAdsHTTP extends TKProviderSdkHTTP {

    @Override
    public String getProviderName() {
        return "adsHTTP";
    }

    @Override
    protected String getUrl() {
        return ZenApp.INSTANCE.getServerInfo().getAdsEventUrl();
    }
}

package com.velsavan.core.util.adid

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Invoking the returned lambda runs the lookup but discards its result.
 */
object AdvertisingId {

  /**
   * @return a function that queries [AdvertisingIdClient] for the advertising id info when invoked
   */
  suspend fun getAdId(context: Context): () -> Unit = {
    AdvertisingIdClient.getAdvertisingIdInfo(context)
  }
}

/*
 * Extension properties read ad-revenue fields from a TKEvent's parameters JSON, mostly from its
 * nested mediationInfo object, and the nullable ones give null when that path is absent.
 */
package com.velsavan.tracking.provider.adjust

import com.google.gson.JsonObject
import com.velsavan.tracking.model.po.TKEvent

val TKEvent.mediationInfo : JsonObject?
  get() = parameters?.getAsJsonObject("mediationInfo")

val TKEvent.mediationProvider : String?
  get() = mediationInfo?.get("provider")?.asString

val TKEvent.adNetwork: String?
  get() = mediationInfo?.get("networkName")?.asString

/**
 * A missing revenue gives 0.0 rather than null.
 */
val TKEvent.revenue: Double
  get() = mediationInfo?.get("revenue")?.asDouble ?: 0.0

val TKEvent.creativeId: String?
  get() = mediationInfo?.get("creativeId")?.asString

val TKEvent.placement: String?
  get() = mediationInfo?.get("adUnitId")?.asString

val TKEvent.unit: String?
  get() = parameters?.get("adunit")?.asString

/**
 * The match is case-sensitive, and a null provider gives null.
 */
val TKEvent.source: String?
  get() = if(mediationProvider.equals("max")) "applovin_max_sdk" else null

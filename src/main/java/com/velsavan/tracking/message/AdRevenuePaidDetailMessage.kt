/*
 * Holds an ad revenue amount, which is passed to AdRevenuePaidBase, along with the platform and
 * optional network, format, unit and placement details.
 */
package com.velsavan.tracking.message

data class AdRevenuePaidDetailMessage(
    override val revenue: Double,
    val adPlatform: String,
    val networkName: String?,
    val format: String?,
    val adUnitIdentifier: String?,
    val adUnitId: String?,
    val placement: String?,
) : AdRevenuePaidBase(revenue)

package com.velsavan.tracking.message

/**
 * The revenue, in USD, that one shown ad paid.
 */
open class AdRevenuePaidBase(open val revenue: Double)

/*
 * Concrete ad-revenue message that TKManager's AdRevenuePaidBase subscriber also receives.
 */
package com.velsavan.tracking.message

class AdRevenuePaidMessage(revenue: Double) : AdRevenuePaidBase(revenue)

/*
 * Adds AppLovin-related log categories as extension properties on Category's companion, so callers
 * can write Category.max. Each getter returns one shared private instance.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

private val maxDebuggerCategory = Category("MaxDebugger")
private val apsCategory = Category("APS")
private val maxCategory = Category("AppLovinMax")

val Category.Companion.maxDebugger: Category get() = maxDebuggerCategory
val Category.Companion.aps: Category get() = apsCategory
val Category.Companion.max: Category get() = maxCategory

/*
 * Adds an IronSource logging category, reached as Category.ironSource, from one shared instance.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val ironSourceCategory = Category("IronSource")

val Category.Companion.ironSource: Category get() = ironSourceCategory

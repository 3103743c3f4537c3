/*
 * Shared log category for network-related messages, exposed as a static field for Java callers.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category

@JvmField
val networkCategory = Category("Network")

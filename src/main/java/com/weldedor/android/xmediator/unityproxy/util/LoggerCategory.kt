/*
 * Exposes one shared UNITY-PROXY logging category as an extension property on Category's
 * companion.
 */
package com.weldedor.android.xmediator.unityproxy.util

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("UNITY-PROXY")
val Category.Companion.unityProxy: Category
    get() { return logCategory }

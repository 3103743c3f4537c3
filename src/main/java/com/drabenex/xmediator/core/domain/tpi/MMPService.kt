/*
 * Adds attribution data to the analytics sink, read directly or delivered by callback.
 */
package com.drabenex.xmediator.core.domain.tpi

internal interface MMPService : AnalyticsService {

    fun getAttributionData(): Map<String, Any>?

    fun setOnAttributionDataReceived(callback: (Map<String, Any>) -> Unit)
}

/*
 * Declares an analytics sink that receives app events and impression data through separate calls.
 */
package com.drabenex.xmediator.core.domain.tpi

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.ImpressionData

internal interface AnalyticsService {

    fun logEvent(event: AppEvent)

    fun logImpression(impressionData: ImpressionData)
}

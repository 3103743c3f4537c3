/*
 * Holds the event viewer's data. ViewerEvent is one listed event with its ids, its kind and an
 * optional load result or show details. EventPayload carries the same ad data without the event
 * id, uuid, lifecycle id or kind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.LoadResult

/** One ad event as the event viewer lists it. */
data class ViewerEvent(
    val id: String,
    val sessionId: String,
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val type: Type,
    val adType: AdType,
    val loadResult: LoadResult?,
    val showDetails: String?,
) {
    /**
     * The event kinds; the viewer shows a kind's name in lower case.
     */
    enum class Type { LOADED, FAILED_TO_LOAD, SHOWED, FAILED_TO_SHOW, CLICKED, DISMISSED, EARNED_REWARD }
}

data class EventPayload(
    val sessionId: String,
    val placementId: String,
    val adType: AdType,
    val loadResult: LoadResult?,
    val showDetails: String?,
)

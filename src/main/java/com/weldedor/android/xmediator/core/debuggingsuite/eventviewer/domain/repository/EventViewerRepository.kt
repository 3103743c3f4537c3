/*
 * Defines the event viewer's store: saveEvent writes events, and flows read them back, either per
 * placement or as each placement's latest events.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

interface EventViewerRepository {
    fun getPlacementDetails(placementId: String): Flow<List<ViewerEvent>>
    fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>>
    fun saveEvent(event: ViewerEvent)
}

/*
 * Keeps every saved viewer event in one state flow in insertion order. Per-placement views are
 * derived by mapping that flow, so readers get a new list after each save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

internal class InMemoryEventViewerRepository : EventViewerRepository {

    private val eventsState = MutableStateFlow(emptyList<ViewerEvent>())

    /**
     * Reversing puts the newest event first, which PlacementDetails.mostRecentEvent relies on.
     */
    override fun getPlacementDetails(placementId: String): Flow<List<ViewerEvent>> =
        eventsState.map { allEvents ->
            allEvents.filter { it.placementId == placementId }.reversed()
        }

    // Most recent event of each placement, newest first
    override fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>> =
        eventsState.map { allEvents ->
            allEvents.reversed().distinctBy { it.placementId }
        }

    override fun saveEvent(event: ViewerEvent) {
        eventsState.update { it + event }
    }
}

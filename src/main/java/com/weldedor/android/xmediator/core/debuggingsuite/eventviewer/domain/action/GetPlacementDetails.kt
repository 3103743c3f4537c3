/*
 * Streams one placement's viewer events, leaving out events of placements reported as deleted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class GetPlacementDetails(
    private val viewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository
) {
    fun execute(placementId: String) = viewerRepository
        .getPlacementDetails(placementId)
        .map { events ->
            val deletedPlacements = placementRepository.getDeleted().first()
            // With the in-memory repository every event already has the requested placementId, so
            // this keeps all events or none, and an empty result cannot build PlacementDetails.
            events.filter { it.placementId !in deletedPlacements }
        }
}

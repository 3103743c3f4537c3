/*
 * Streams each placement's latest viewer event, leaving out placements reported as deleted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class GetLatestEvents(
    private val viewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository
) {
    fun execute() = viewerRepository
        .getPlacementsLatestEvents()
        .map { latestEvents ->
            val deletedPlacements = placementRepository.getDeleted().first()
            latestEvents.filter { it.placementId !in deletedPlacements }
        }
}

/*
 * Holds one placement's viewer events and derives summary values from the front of that list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>
) {
    /**
     * Throws when events is empty, so callers must pass at least one event.
     */
    val mostRecentEvent = events.first()
    val adNetworkName
        get() = events
            .firstNotNullOfOrNull { it.loadResult?.adNetworkLoadInfo()?.adNetworkName() }
    val mediationName
        get() = events
            .firstNotNullOfOrNull { it.loadResult?.adNetworkLoadInfo()?.mediation?.name }
}

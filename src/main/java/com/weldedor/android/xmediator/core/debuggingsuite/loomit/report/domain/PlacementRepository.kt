package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The placements the user deleted from the suite's reports. */
class PlacementRepository {
    private val deleted = MutableStateFlow<Set<String>>(emptySet())

    fun getDeleted(): Flow<Collection<String>> = deleted

    fun delete(placementId: String) {
        deleted.value += placementId
    }
}

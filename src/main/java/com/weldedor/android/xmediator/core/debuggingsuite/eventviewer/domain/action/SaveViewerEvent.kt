/*
 * Records a viewer event built from the caller's payload and a fresh id. It does so only when the
 * event-viewer toggle is on and either the debugging suite was opened or the debug gate is open.
 * The checks run in that order, so a disabled toggle skips the repository and gate queries.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.DebugGate
import com.weldedor.android.xmediator.core.internal.IdGenerator
import com.weldedor.android.xmediator.core.internal.SuspendableGate

internal class SaveViewerEvent(
    private val idGenerator: IdGenerator,
    private val viewerRepository: EventViewerRepository,
    private val gate: DebugGate,
    private val debuggingSuiteRepository: DebuggingSuiteRepository
) {

    suspend fun execute(
        uuid: String?,
        lifecycleId: String?,
        type: ViewerEvent.Type,
        payload: EventPayload
    ) {
        if (!XMediatorToggles.isDebuggingSuiteEventViewerEnabled()) return
        // Events are only recorded once the suite was opened, otherwise the gate decides
        if (!(debuggingSuiteRepository.wasDebuggingSuiteOpened() || (gate as SuspendableGate).isOpen())) return

        // Session, placement, ad type, load result and show details come from the payload, while
        // uuid and lifecycleId come from the caller.
        viewerRepository.saveEvent(
            ViewerEvent(
                idGenerator.generate(),
                payload.sessionId,
                payload.placementId,
                uuid,
                lifecycleId,
                type,
                payload.adType,
                payload.loadResult,
                payload.showDetails
            )
        )
    }
}

/*
 * Records SDK calls for the health check into one process-wide in-memory repository. Each method
 * appends one event. The repository and gate resolver are shared with the health-check screen's
 * service, and an InitFailed event also sets the repository's init-failed flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.InMemoryHealthCheckRepository

/** Collects what the app does with the SDK, for the health check. */
object HealthCheck {
    /**
     * Shared with HealthCheckScreen, which builds its service from this instance.
     */
    val repository = InMemoryHealthCheckRepository()
    /**
     * Built with the default argument, so the gate starts Enabled.
     */
    val gateResolver = HealthCheckGateResolver()

    fun isInitializedChecked(sdkInterface: SdkInterface, initialized: Boolean) =
        repository.appendEvent(HealthCheckEvent.IsInitializedChecked(sdkInterface, initialized))

    fun userPropertiesChanged(sdkInterface: SdkInterface, properties: UserProperties) =
        repository.appendEvent(HealthCheckEvent.UserPropertiesChanged(sdkInterface, properties))

    fun initFailed() = repository.appendEvent(HealthCheckEvent.InitFailed)
}

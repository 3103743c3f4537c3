/*
 * Types the health-check events: each records which SDK surface was used and what happened, or a
 * bare init failure.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.api.entities.UserProperties

/** Which SDK surface the app called. */
enum class SdkInterface { Simplified }

sealed class HealthCheckEvent {
    data class IsInitializedChecked(val sdkInterface: SdkInterface, val initialized: Boolean) : HealthCheckEvent()
    data class UserPropertiesChanged(val sdkInterface: SdkInterface, val properties: UserProperties) : HealthCheckEvent()
    /**
     * Carries no data; the in-memory repository turns it into its init-failed flag.
     */
    object InitFailed : HealthCheckEvent()
}

package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import kotlinx.coroutines.flow.Flow

/**
 * Facade for Health Check concerns.
 *
 * Client-facing API is [observeState], [isHealthCheckEnabled], [isAutoBadgeOptionVisible], and
 * [isAutoBadgeEnabledByUser].
 */
interface HealthCheckService {
    /**
     * The observable [HealthCheckState]. Emits the current snapshot and any subsequent distinct
     * change.
     */
    fun observeState(): Flow<HealthCheckState>

    /**
     * Whether the SDK-wide Health Check is enabled, derived from the gate state. Emits any
     * subsequent distinct change.
     */
    fun isHealthCheckEnabled(): Flow<Boolean>

    /**
     * Whether the Auto badge option is visible to the user. True only when both the SDK-wide
     * enable and the debug option badge toggle are true.
     */
    fun isAutoBadgeOptionVisible(): Flow<Boolean>

    /**
     * Whether the user has opted in to the Auto badge. Gated by [isAutoBadgeOptionVisible].
     */
    fun isAutoBadgeEnabledByUser(): Flow<Boolean>

    /** Persists the user's Auto badge preference. */
    suspend fun setAutoBadgeEnabledByUser(enabled: Boolean)
}

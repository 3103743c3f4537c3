/*
 * Exposes an observable auto-badge flag and a suspending call that sets it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import kotlinx.coroutines.flow.StateFlow

interface HealthCheckSettingsRepository {
    val autoBadgeEnabledByUser: StateFlow<Boolean>

    suspend fun setAutoBadgeEnabledByUser(enabled: Boolean)
}

/*
 * Derives health-check streams from a gate resolver, the issue repository and the settings
 * repository. The overall state merges the latest gate, issues and init-failure values. When the
 * gate is not Enabled, issues and init errors are ignored and a plain Ready state is emitted. The
 * enabled and visibility flags depend on the gate alone, and visibility also calls a toggle
 * function. Every derived flow drops consecutive duplicates, while the user preference is passed
 * straight through.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DefaultHealthCheckService(
    private val repository: HealthCheckRepository,
    private val gateResolver: HealthCheckGateResolver,
    private val settingsRepository: HealthCheckSettingsRepository,
    private val toggleProvider: () -> Boolean = { XMediatorToggles.isHealthCheckBadgeToggleEnabled() },
) : HealthCheckService {
    // combine emits once each of the three flows has a value, then recomputes whenever any of them
    // changes.
    override fun observeState(): Flow<HealthCheckState> =
        combine(
            gateResolver.gateState,
            repository.issuesFlow,
            repository.initFailed,
        ) { gate, issues, initFailed ->
            if (gate is HealthCheckGateState.Enabled) {
                HealthCheckState.of(
                    issues = issues,
                    hasInitError = initFailed,
                )
            } else {
                HealthCheckState.Ready()
            }
        }.distinctUntilChanged()

    override fun isHealthCheckEnabled(): Flow<Boolean> =
        gateResolver.gateState
            .map { it is HealthCheckGateState.Enabled }
            .distinctUntilChanged()

    // toggleProvider is only called when the gate emits, so a toggle change by itself produces no
    // new value until the gate state changes.
    override fun isAutoBadgeOptionVisible(): Flow<Boolean> =
        gateResolver.gateState
            .map { it is HealthCheckGateState.Enabled && toggleProvider() }
            .distinctUntilChanged()

    override fun isAutoBadgeEnabledByUser(): Flow<Boolean> = settingsRepository.autoBadgeEnabledByUser

    override suspend fun setAutoBadgeEnabledByUser(enabled: Boolean) {
        settingsRepository.setAutoBadgeEnabledByUser(enabled)
    }
}

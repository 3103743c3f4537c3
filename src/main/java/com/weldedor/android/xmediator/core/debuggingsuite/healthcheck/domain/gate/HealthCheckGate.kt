package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import kotlinx.coroutines.flow.MutableStateFlow

sealed class HealthCheckGateState {
    object Enabled : HealthCheckGateState()
    object Disabled : HealthCheckGateState()
}

/** Whether the health check runs in this app. */
class HealthCheckGateResolver(enabled: Boolean = true) {
    val gateState = MutableStateFlow(if (enabled) HealthCheckGateState.Enabled else HealthCheckGateState.Disabled)
}

/** The health check's verdict: ready, or the issues that stand in the way. */
sealed class HealthCheckState {
    class Ready : HealthCheckState() {
        override fun equals(other: Any?) = other is Ready
        override fun hashCode() = 1
    }

    data class Warning(val issues: List<HealthCheckIssueState>) : HealthCheckState()
    data class Error(val issues: List<HealthCheckIssueState>, val initFailed: Boolean) : HealthCheckState()

    companion object {
        /** A failed init or any ERROR issue is an error; other issues only warn. */
        fun of(issues: Map<String, HealthCheckIssueState>, hasInitError: Boolean): HealthCheckState = when {
            hasInitError || issues.values.any { it.severity == HealthCheckIssueSeverity.ERROR } -> Error(issues.values.toList(), hasInitError)
            issues.isNotEmpty() -> Warning(issues.values.toList())
            else -> Ready()
        }
    }
}

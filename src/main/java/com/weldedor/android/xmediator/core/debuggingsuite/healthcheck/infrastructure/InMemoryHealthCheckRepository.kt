/*
 * Keeps health-check events and issues in memory. appendEvent adds to the event log and raises
 * initFailed on an init failure. updateIssues replaces the issue map that observers see through
 * issuesFlow, and clear resets all three.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow

class InMemoryHealthCheckRepository : HealthCheckRepository {
    /**
     * Copy-on-write, so reads see a stable array while appends can come from other threads; each
     * append copies the list.
     */
    private val events = CopyOnWriteArrayList<HealthCheckEvent>()
    override val initFailed = MutableStateFlow(false)
    override val issuesFlow = MutableStateFlow<Map<String, HealthCheckIssueState>>(emptyMap())
    override val issues: Map<String, HealthCheckIssueState> get() = issuesFlow.value

    /**
     * Returns a copy, so callers can't change the log.
     */
    override fun getEvents(): List<HealthCheckEvent> = events.toList()

    override fun appendEvent(event: HealthCheckEvent) {
        events += event
        if (event is HealthCheckEvent.InitFailed) initFailed.value = true
    }

    override fun updateIssues(issues: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState> =
        issues.associateBy { it.id }.also { issuesFlow.value = it }

    override fun clear() {
        events.clear()
        initFailed.value = false
        issuesFlow.value = emptyMap()
    }
}

package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the event log and the current issue map. The suppression silences a static-analysis rule
 * on function count. Code that must react to changes should collect issuesFlow, since issues is a
 * snapshot taken when read.
 */
@Suppress("TooManyFunctions")
interface HealthCheckRepository {
    /** Initialization failure flag. */
    val initFailed: StateFlow<Boolean>

    /** Observable map of the current issue state. */
    val issuesFlow: StateFlow<Map<String, HealthCheckIssueState>>

    /** Point-in-time snapshot of the current issue state. */
    val issues: Map<String, HealthCheckIssueState>

    /**
     * Returns the list of events appended so far.
     *
     * @return all appended [HealthCheckEvent]s.
     */
    fun getEvents(): List<HealthCheckEvent>

    /**
     * Appends an event to the internal event log.
     *
     * @param event The event to append.
     */
    fun appendEvent(event: HealthCheckEvent)

    /**
     * Updates the current issue state with [issues].
     *
     * @param issues The set of currently active issues.
     * @return The resulting issue map.
     */
    fun updateIssues(issues: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState>

    /** Resets all state. */
    fun clear()
}

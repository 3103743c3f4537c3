/*
 * Pairs an integer count with a string-keyed map of details.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

data class HealthCheckIssueEvidence(
    val count: Int,
    val info: Map<String, Any>,
)

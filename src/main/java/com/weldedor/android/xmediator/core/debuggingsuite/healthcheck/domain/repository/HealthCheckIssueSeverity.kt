/*
 * Issue severities; only ERROR makes the health check an error.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

enum class HealthCheckIssueSeverity { INFO, WARNING, ERROR }

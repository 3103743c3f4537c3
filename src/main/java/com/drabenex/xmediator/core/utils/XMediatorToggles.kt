package com.drabenex.xmediator.core.utils

/** Feature toggles; the mediation config's "toggles" object sets them at init. */
object XMediatorToggles {
    @Volatile
    var eventViewerEnabled = true

    @Volatile
    var healthCheckBadgeToggleEnabled = false

    fun isDebuggingSuiteEventViewerEnabled(): Boolean = eventViewerEnabled

    fun isHealthCheckBadgeToggleEnabled(): Boolean = healthCheckBadgeToggleEnabled
}

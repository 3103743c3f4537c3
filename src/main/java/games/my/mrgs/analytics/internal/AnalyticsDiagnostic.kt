/*
 * Builds one report line about payment forwarding. The flag starts false and can only be switched
 * on, through forwardPaymentsEnabled.
 */
package games.my.mrgs.analytics.internal

import games.my.mrgs.internal.integration.DiagnosticInfo

/** Integration report of the analytics glue. */
internal class AnalyticsDiagnostic private constructor() : DiagnosticInfo() {
    private var forwardPayments = false

    fun forwardPaymentsEnabled() {
        forwardPayments = true
    }

    override fun getIntegrationResult(): String = "AppsFlyer payment forwarding: " + if (forwardPayments) "enabled" else "disabled"
}

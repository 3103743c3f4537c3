package games.my.mrgs.internal.diagnostics

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

/**
 * The SDK's startup self-test: the core calls the CoreDiagnostic milestones, and a milestone not
 * reached in time is reported as an integration problem.
 */
object SelfDiagnostics {
    enum class Tests(val checkTime: Long) {
        CORE_INITIALIZATION(5_000L),
        TRACKING_SESSIONS(10_000L),
        APPLICATION_RUN(30_000L),
    }

    internal val core: CoreDiagnostic = CoreDiagnostic { test, message, snapshot ->
        MRGSLog.error("MRGSSelfDiagnostics $test failed: $message, $snapshot")
        MRGSIntegrationCheck.getInstance().addProblems("SelfDiagnostics.$test", message)
    }
}

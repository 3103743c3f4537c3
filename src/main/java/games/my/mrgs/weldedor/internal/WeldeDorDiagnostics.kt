package games.my.mrgs.weldedor.internal

import games.my.mrgs.internal.integration.DiagnosticInfo

/** Records the mediation's start for the integration check. */
internal class WeldeDorDiagnostics private constructor() : DiagnosticInfo() {
    @Volatile
    var startCalled = false

    @Volatile
    var initResult: String? = null

    override fun getIntegrationResult(): String =
        "MRGSX3MAds{\n\tisStartCalled: $startCalled\n\tinitResult: ${initResult ?: "pending"}\n}"

    override fun getRecommendations(): String =
        if (initResult != null && initResult != "success") "XMediator did not start: $initResult" else ""
}

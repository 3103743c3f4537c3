package games.my.mrgs.privacy.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.coppa.MRGSCOPPAShowResult

/** Обёртка над `MRGSCOPPA` для запуска COPPA-флоу. */
internal object CoppaFlow {
    /**
     * Запускает COPPA-флоу на [activity], если он нужен, и передаёт результат/ошибку
     * в [completion].
     */
    fun showCoppaFlow(
        activity: Activity,
        completion: (MRGSCOPPAShowResult?, MRGSError?) -> Unit,
    ) {
        // The flow appears only if MRGSCOPPA decides it is needed. The result and error reach
        // completion unchanged, and either may be null.
        val flow = MRGSCOPPA.getInstance()
        flow.showCoppaFlowIfNeed(activity) { result, error -> invokeCoppaCallback(completion, result, error) }
    }

    private fun invokeCoppaCallback(
        completion: (MRGSCOPPAShowResult?, MRGSError?) -> Unit,
        result: MRGSCOPPAShowResult?,
        error: MRGSError?,
    ) = completion(result, error)
}

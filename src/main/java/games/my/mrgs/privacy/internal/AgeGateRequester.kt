package games.my.mrgs.privacy.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

/**
 * Thin async bridge over [MRGSAgeGate.requestAgeRange] for the configured [platform].
 * If the platform is not set the call completes at once with an [MRGSError].
 */
internal class AgeGateRequester {
    /**
     * Must be set before requestAgeRange is called; otherwise the call fails with an error.
     */
    var platform: MRGSPlatform? = null

    fun requestAgeRange(
        activity: Activity,
        completion: (MRGSAgeRangeResponse?, MRGSError?) -> Unit
    ) {
        val currentPlatform = platform
        if (currentPlatform == null) {
            // Completes synchronously on the caller's thread, with no response.
            completion(null, MRGSError(-404, "Age gate platform is not configured"))
            return
        }
        // The instance is looked up for each call from the current platform. Both the response and
        // the error are passed through unchanged.
        MRGSAgeGate.getInstance(currentPlatform).requestAgeRange(activity) { response, error ->
            completion(response, error)
        }
    }
}

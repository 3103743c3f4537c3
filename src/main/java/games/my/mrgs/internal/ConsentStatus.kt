package games.my.mrgs.internal

import androidx.annotation.RestrictTo

/**
 * Outcome of a consent request, emitted through CoreDispatcher.dispatchConsentStatus.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class ConsentStatus {

    // Request completed without errors
    FINISHED,

    // Request was made by user from country which is not supported by TCF
    NOT_TCF_COUNTRY,

    // waiting for completion timed out
    TIMEOUT,
}

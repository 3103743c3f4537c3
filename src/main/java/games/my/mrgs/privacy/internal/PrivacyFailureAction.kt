package games.my.mrgs.privacy.internal

/**
 * What the flow does after a failure: the player's choice in the alert (RETRY, CONTINUE,
 * ABORT_BY_PLAYER), or ABORT when nobody could be asked.
 */
enum class PrivacyFailureAction {
    RETRY,
    RETRY_NEXT_SESSION,
    CONTINUE,
    ABORT,
    ABORT_BY_PLAYER,
    FAIL,
}

/** Decides how a failure of the privacy flow is resolved (see FailureAlertFlow). */
interface PrivacyFailureHandler

/** Why the age gate step failed; decides the alert's text and whether the player may go on. */
enum class AgeGateFailure(val isRetryable: Boolean) {
    STORE_SERVICES(true),
    NETWORK(true),
    TRANSIENT(true),
    NOT_CONFIGURED(false);

    /** A failure the player can go past offers Continue (the store's previous answer) instead of Exit. */
    fun canContinue(): Boolean = isRetryable

    fun detailText(): String = when (this) {
        STORE_SERVICES -> "Google Play services are missing or out of date, so your age could not be checked. Update them and try again."
        NETWORK -> "Check your connection and try again."
        TRANSIENT -> "The store could not answer right now. Please try again."
        NOT_CONFIGURED -> "Age verification is not set up for this app."
    }
}

package games.my.mrgs.privacy.internal

/**
 * The failure shown when the age gate step fails, carrying the age gate's
 * classification of the failure.
 */
class AgeGatePrivacyFailure(
    error: PrivacyExceptionImpl,
    val failure: AgeGateFailure,
) : PrivacyIssue()

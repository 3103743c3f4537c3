/*
 * Runs the age gate privacy step: it needs an activity, honours a server flag that skips the gate,
 * pushes any configured timeout into the shared age gate config and then asks the store for the
 * player's age range. Store errors split three ways: some end the step quietly as cancelled, known
 * service and network errors show a failure alert, and all others fall back to the store's
 * previous answer. handleFailure lets the player retry, continue on the previous answer or abort.
 * handleResponse turns an answer into a lower age bound that decides between ready and skipped.
 * The same completion is passed down every path, and RETRY can loop back to the request any number
 * of times.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.MRGSAgeRangeResponseErrors
import games.my.mrgs.age.gate.internal.AgeGatePrivacyBridge
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyStep

// Privacy step that asks the store for the player's age range and decides
// whether the player may continue.
internal class AgeGatePrivacyStep(
    val ageGate: AgeGateRequester,
) : PrivacyStepHandler {

    override fun getStep() = MRGSPrivacyStep.AGE_GATE
    /**
     * Always reports the step as needed; whether it actually asks the store is decided inside run.
     */
    override fun isNeeded(): Boolean = true

    /**
     * Holds the last answer passed to handleResponse, whether it came fresh from the store or was
     * replayed by applyPreviousAnswer.
     */
    var lastResponse: MRGSAgeRangeResponse? = null

    override fun isApplicable(flow: AgeGateFlow): Boolean {
        return false
    }

    override fun apply(flow: AgeGateFlow) {
    }

    override fun run(flow: AgeGateFlow, completion: (ReportBase) -> Unit) {
        // The activity is needed for the store request, for the failure and verification alerts
        // and for reading the stored previous answer, so without it nothing else can proceed.
        val activity = flow.currentActivity()
        if (activity == null) {
            MRGSLog.error(
                "Cannot request the age range: MRGSPrivacy was started " +
                    "without an activity"
            )
            val stepError = PrivacyExceptionImpl(
                errorCode = MRGSPrivacyErrorCode.NOT_SUPPORTED,
                message = "The age gate needs an activity to present the system window on",
                step = step,
            )
            // The result carries a plain MRGSError built from the NOT_SUPPORTED code and the
            // message, not the exception object itself.
            completion(
                ErrorResult(
                    MRGSError(stepError.errorCode.code, stepError.message)
                )
            )
            return
        }

        // The server can switch the age gate off for this player.
        val state = flow.ageGateSection
        if (state?.skipAgeGate == true) {
            MRGSLog.d("The server asked to skip the age gate for this player")
            completion(CancelledResult.INSTANCE)
            return
        }

        // This writes into the config of the shared MRGSAgeGate instance, so the timeout stays set
        // for later requests too; it is skipped entirely when ageGate has no platform. toInt
        // truncates, so a value such as 2.7 becomes 2.
        flow.config.ageGate.requestTimeoutSeconds?.let { timeoutSeconds ->
            val seconds = timeoutSeconds.toDouble().toInt()
            ageGate.platform?.let {
                MRGSAgeGate.getInstance(it).config.requestAgeRangeTimeoutSeconds = seconds
            }
        }

        requestAgeRange(activity, flow, completion)
    }

    fun requestAgeRange(
        activity: Activity,
        flow: AgeGateFlow,
        completion: (ReportBase) -> Unit,
    ) {
        ageGate.requestAgeRange(activity) { response, error ->
            if (error != null) {
                // Each branch either returns a failure kind for the alert or ends the callback
                // itself; only the kinds reach handleFailure.
                val failure = when (error.errorCode) {
                    // The player skipped the gate or the platform has no age gate: the step ends
                    // as cancelled with no alert.
                    MRGSAgeGateErrors.SKIPPED.code,
                    MRGSAgeGateErrors.NOT_SUPPORTED_PLATFORM.code,
                    -> return@requestAgeRange completion(CancelledResult.INSTANCE)

                    MRGSAgeRangeResponseErrors.API_NOT_AVAILABLE.code,
                    MRGSAgeRangeResponseErrors.PLAY_SERVICES_NOT_FOUND.code,
                    MRGSAgeRangeResponseErrors.CANNOT_BIND_TO_SERVICE.code,
                    MRGSAgeRangeResponseErrors.PLAY_STORE_VERSION_OUTDATED.code,
                    MRGSAgeRangeResponseErrors.PLAY_SERVICES_VERSION_OUTDATED.code,
                    -> AgeGateFailure.STORE_SERVICES

                    MRGSAgeRangeResponseErrors.NETWORK_ERROR.code -> AgeGateFailure.NETWORK
                    MRGSAgeRangeResponseErrors.CLIENT_TRANSIENT_ERROR.code -> AgeGateFailure.TRANSIENT
                    MRGSAgeGateErrors.INVALID_PARAMS.code -> AgeGateFailure.NOT_CONFIGURED
                    else -> {
                        // Any other error: fall back to the store's previous answer.
                        applyPreviousAnswer(activity, flow, completion)
                        return@requestAgeRange
                    }
                }

                handleFailure(error, failure, flow, activity, completion)
                return@requestAgeRange
            }

            // Neither an error nor a response also ends the step as cancelled rather than as a
            // failure.
            if (response == null) {
                completion(CancelledResult.INSTANCE)
                return@requestAgeRange
            }

            handleResponse(response, flow, activity, completion)
        }
    }

    // Acts on the last stored answer, but only if it has a known status.
    fun applyPreviousAnswer(
        activity: Activity,
        flow: AgeGateFlow,
        completion: (ReportBase) -> Unit,
    ) {
        val previous = AgeGatePrivacyBridge.lastResponse(activity)
        // A missing or UNKNOWN previous answer ends as cancelled here, so the fallback never
        // reaches the verification alert that handleResponse would show for UNKNOWN.
        if (previous == null || previous.userLegalStatus == MRGSAgeRangeLegalStatus.UNKNOWN) {
            completion(CancelledResult.INSTANCE)
            return
        }
        MRGSLog.d(
            "The store did not answer the age request, acting on its " +
                "previous answer: ${previous.userLegalStatus}, at least " +
                "${previous.ageLower ?: "unknown"}"
        )
        // handleResponse also overwrites lastResponse and the flow's response with this stored
        // answer.
        handleResponse(previous, flow, activity, completion)
    }

    fun handleFailure(
        error: MRGSError,
        failure: AgeGateFailure,
        flow: AgeGateFlow,
        activity: Activity,
        completion: (ReportBase) -> Unit,
    ) {
        // With empty error text trimEnd drops the trailing space, leaving only the bracketed
        // domain and code.
        val reason = "[${error.domain}:${error.errorCode}] ${error.errorText.orEmpty()}".trimEnd()
        val stepError = PrivacyExceptionImpl(
            errorCode = MRGSPrivacyErrorCode.STEP_FAILED,
            message = "Privacy step '${step.logName}' failed: $reason",
            step = step,
        )
        flow.failureResolver.present(
            AgeGatePrivacyFailure(stepError, failure),
            flow.config,
            flow.config.alertPresenter,
            activity,
        ) { action ->
            if (action == PrivacyFailureAction.RETRY) {
                requestAgeRange(activity, flow, completion)
            } else if (action == PrivacyFailureAction.CONTINUE && failure.isRetryable) {
                applyPreviousAnswer(activity, flow, completion)
            } else if (action == PrivacyFailureAction.ABORT) {
                // ABORT reports the store's original error unchanged, not an ABORTED_BY_USER
                // error.
                completion(ErrorResult(error))
            } else {
                val message = stepError.message
                val abortMessage = if (!message.isNullOrEmpty()) {
                    "The player chose to abort the privacy flow: $message"
                } else {
                    "The player chose to abort the privacy flow"
                }
                val abortError = PrivacyExceptionImpl(
                    errorCode = MRGSPrivacyErrorCode.ABORTED_BY_USER,
                    message = abortMessage,
                    step = step,
                )
                completion(
                    ErrorResult(
                        MRGSError(abortError.errorCode.code, abortError.message)
                    )
                )
            }
        }
    }

    fun handleResponse(
        response: MRGSAgeRangeResponse,
        flow: AgeGateFlow,
        activity: Activity,
        completion: (ReportBase) -> Unit,
    ) {
        // Both records are written before the status check, so even an UNKNOWN answer replaces the
        // previous one.
        lastResponse = response
        flow.ageRangeResponse = response

        if (response.userLegalStatus == MRGSAgeRangeLegalStatus.UNKNOWN) {
            presentAlert(activity, flow, completion)
            return
        }

        // Without an explicit lower bound, VERIFIED counts as 18, EMPTY as
        // no bound and any other status as 0.
        val lowerBound = response.ageLower?.toInt() ?: when (response.userLegalStatus) {
            MRGSAgeRangeLegalStatus.VERIFIED -> 18
            MRGSAgeRangeLegalStatus.EMPTY -> null
            else -> 0
        }
        // With no configured minimum, 13 is used, so a bound of 12 is skipped and a bound of 13 is
        // ready.
        val minimumAge = flow.config.ageGate.minimumAgeForAppAccess ?: 13
        when (response.userLegalStatus) {
            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING,
            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED,
            -> {
                // A missing bound counts as 0 here, so ageConfirmed is true whenever no lower
                // bound was shared; supervised answers always end as skipped, whatever the bound.
                flow.ageConfirmed = (lowerBound ?: 0) < 13
                completion(SkippedResult.INSTANCE)
            }

            else -> {
                if (lowerBound != null) {
                    // ageConfirmed always uses 13, not minimumAge. With a minimum of 16 and a
                    // bound of 14, ageConfirmed is false but the step is still skipped.
                    flow.ageConfirmed = lowerBound < 13
                    MRGSLog.d("Age gate answered: the player is at least $lowerBound")
                    if (lowerBound < minimumAge) {
                        completion(SkippedResult.INSTANCE)
                        return
                    }
                } else {
                    // With no bound, ageConfirmed is left as it was and the step still completes
                    // as ready.
                    MRGSLog.d(
                        "Age gate answered without a shared lower bound"
                    )
                }
                completion(ReadyResult.INSTANCE)
            }
        }
    }

    // Shown when the store reports an unknown status; whatever the player
    // picks, the step completes as skipped.
    fun presentAlert(
        activity: Activity,
        flow: AgeGateFlow,
        completion: (ReportBase) -> Unit,
    ) {
        flow.failureResolver.present(
            AgeVerificationRequiredIssue.INSTANCE,
            flow.config,
            flow.config.alertPresenter,
            activity,
        ) {
            completion(SkippedResult.INSTANCE)
        }
    }
}

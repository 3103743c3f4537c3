/*
 * Runs the COPPA step of the privacy flow: it requires an activity, copies the configured COPPA
 * options into the shared MRGSCOPPA parameters, shows the COPPA flow, then maps its outcome to a
 * ReportBase for the caller's completion. isApplicable gates the step on age verification. The
 * result callback writes ageConfirmed back into the AgeGateFlow before reporting.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.coppa.MRGSCOPPAShowResult
import games.my.mrgs.coppa.MRGSCOPPAUserUnderage
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyStep

internal class CoppaStep(private val coppa: CoppaFlow) : PrivacyStepHandler {

    override fun isNeeded(): Boolean = true
    override fun getStep(): MRGSPrivacyStep = MRGSPrivacyStep.COPPA

    /**
     * Applies when the flow's own check says the age is verified, or when the age-range response
     * reports a VERIFIED legal status; a null response counts as not verified.
     */
    override fun isApplicable(context: AgeGateFlow): Boolean = context.isAgeVerified() ||
        context.ageRangeResponse?.userLegalStatus == MRGSAgeRangeLegalStatus.VERIFIED

    override fun apply(context: AgeGateFlow) {
        // No state to push to COPPA.
    }

    override fun run(context: AgeGateFlow, completion: (ReportBase) -> Unit) {
        val activity = context.currentActivity()
        // Without an activity the step fails at once with NOT_SUPPORTED, passed on as an MRGSError
        // built from the exception's code and message.
        if (activity == null) {
            MRGSLog.error("Cannot run COPPA: MRGSPrivacy was started without an activity")
            val err = PrivacyExceptionImpl(
                errorCode = MRGSPrivacyErrorCode.NOT_SUPPORTED,
                message = "COPPA needs an activity to present its windows on",
                step = step,
            )
            completion.invoke(ErrorResult(MRGSError(err.getErrorCode().code, err.message)))
            return
        }
        val coppaConfig = context.config.coppa
        // isRestrictEnabled is nullable; only a non-null value overwrites the framework's setting,
        // so an unset option keeps whatever MRGSCOPPA already holds.
        coppaConfig.isRestrictEnabled()?.let {
            val coppaFramework = MRGSCOPPA.getInstance()
            coppaFramework.parameters.setRestrictEnabled(it)
        }
        val birthdayFile = coppaConfig.birthdayFile
        val emailFile = coppaConfig.emailFile
        val checkFile = coppaConfig.checkFile
        val restrictFile = coppaConfig.restrictFile
        val coppaFramework = MRGSCOPPA.getInstance()
        val mrgsParams = coppaFramework.parameters
        // Each file option is copied only when set, so an unset one leaves the earlier parameter
        // value in place.
        if (birthdayFile != null) {
            mrgsParams.setBirthdayFile(birthdayFile)
        }
        if (emailFile != null) {
            mrgsParams.setEmailFile(emailFile)
        }
        if (checkFile != null) {
            mrgsParams.setCheckFile(checkFile)
        }
        if (restrictFile != null) {
            mrgsParams.setRestrictFile(restrictFile)
        }
        // All parameters are set before the flow is shown; the callback's result or error is
        // handled in onCoppaResult.
        CoppaFlow.showCoppaFlow(activity) { result, error ->
            onCoppaResult(completion, context, this, activity, result, error)
        }
    }

    private companion object {
        private fun onCoppaResult(
            completion: (ReportBase) -> Unit,
            context: AgeGateFlow,
            step: PrivacyStepHandler,
            activity: Activity,
            result: MRGSCOPPAShowResult?,
            error: MRGSError?,
        ) {
            // An error from the COPPA flow takes precedence over any result, and a missing result
            // with no error is reported as an ErrorResult holding null.
            if (error != null) {
                completion(ErrorResult(error))
                return
            }
            if (result == null) {
                completion(ErrorResult(null))
                return
            }
            val coppaFramework = MRGSCOPPA.getInstance()
            val isUnderage = coppaFramework.isUnderage(activity)
            // This is set before the reason is checked, so it is updated even for
            // OUTSIDE_SCOPE_COPPA; only a TRUE underage answer makes it true.
            context.ageConfirmed = (isUnderage == MRGSCOPPAUserUnderage.TRUE)
            when (result.resultReason) {
                // Outside of COPPA's scope the step does not apply; every other reason, UNKNOWN
                // included, counts as ready.
                MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA ->
                    completion(CancelledResult.INSTANCE)
                MRGSCOPPAShowResult.Reason.USER_OVERAGED,
                MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED,
                MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES,
                MRGSCOPPAShowResult.Reason.UNKNOWN ->
                    completion(ReadyResult.INSTANCE)
            }
        }
    }
}

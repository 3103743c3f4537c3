/*
 * Drives the privacy steps as a chain of callbacks. runStep handles one step, and its continuation
 * either calls runStep with the next index or ends the flow with a terminal PrivacyResultImpl.
 * Every step result, including skips and terminal outcomes, goes through awaitResume before its
 * continuation runs, so the app's hold hook sees each one. Callers start the chain at index 0.
 * Apart from the steps list, the only state is the per-call resumed flag in awaitResume.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyResultKind
import games.my.mrgs.privacy.MRGSPrivacyStep
import games.my.mrgs.privacy.MRGSPrivacyStepResult

/**
 * Runs the privacy steps one at a time, in list order. Each step result is
 * logged and handed to the hold hook; the flow moves on only after the hook
 * lets it go, or after a 30-second timeout if the app never resumes it.
 */
internal class PrivacyFlow(
    val steps: List<PrivacyStepHandler>
) {

    /**
     * Runs the step at [index]. When no steps are left, reports
     * [MRGSPrivacyResultKind.COMPLETED] to [onStepResult].
     */
    fun runStep(
        index: Int,
        state: AgeGateFlow,
        applyHold: (MRGSPrivacyStep, MRGSPrivacyStepResult, () -> Unit) -> Boolean,
        onStepResult: (PrivacyResultImpl) -> Unit
    ) {
        // This is also true for an empty steps list, which reports COMPLETED at once. This report
        // does not go through awaitResume, since every earlier step already passed through it.
        if (index >= steps.size) {
            MRGSLog.d("Privacy flow completed")
            onStepResult(PrivacyResultImpl(MRGSPrivacyResultKind.COMPLETED))
            return
        }

        val step = steps[index]
        // Each step's continuation captures index + 1, so the next step starts only once this
        // step's result has cleared awaitResume.
        val runNext: () -> Unit = { runStep(index + 1, state, applyHold, onStepResult) }
        // then is runNext for results that keep the flow going and a terminal notify call for the
        // others; it runs only after the hold hook releases the flow.
        val finish: (MRGSPrivacyStepResult, () -> Unit) -> Unit = { result, then ->
            MRGSLog.d("Privacy step '${step.step.logName}' finished: ${result.logName}")
            awaitResume(step.step, result, applyHold, then)
        }

        // A step that is not needed is skipped without calling apply, unlike the two skip cases
        // below.
        if (!step.isNeeded) {
            MRGSLog.d("Privacy step '${step.step.logName}' is not available in this build")
            finish(MRGSPrivacyStepResult.SKIPPED, runNext)
            return
        }
        if (!state.config.isStepEnabled(step.step)) {
            MRGSLog.d("Privacy step '${step.step.logName}' is turned off in the configuration")
            step.apply(state)
            finish(MRGSPrivacyStepResult.SKIPPED, runNext)
            return
        }
        // isApplicable returning true means the step is skipped; apply still runs before the skip,
        // as in the disabled case.
        if (step.isApplicable(state)) {
            MRGSLog.d("Privacy step '${step.step.logName}' does not apply to the previous answers")
            step.apply(state)
            finish(MRGSPrivacyStepResult.SKIPPED, runNext)
            return
        }

        // Declined, restricted and failed outcomes end the flow instead of running the next step.
        step.run(state) { outcome ->
            when (outcome) {
                // Ready, Cancelled and Skipped outcomes continue with runNext, mapped to APPLIED,
                // NOT_APPLICABLE and SKIPPED.
                ReadyResult.INSTANCE ->
                    finish(MRGSPrivacyStepResult.APPLIED, runNext)

                CancelledResult.INSTANCE ->
                    finish(MRGSPrivacyStepResult.NOT_APPLICABLE, runNext)

                SkippedResult.INSTANCE ->
                    finish(MRGSPrivacyStepResult.SKIPPED, runNext)

                // The DECLINED result is still offered to the hold hook; the terminal report to
                // onStepResult waits for the release or the 30-second timeout.
                DeniedResult.INSTANCE ->
                    finish(MRGSPrivacyStepResult.DECLINED) {
                        notifyDeclined(onStepResult, step)
                    }

                PendingResult.INSTANCE ->
                    finish(MRGSPrivacyStepResult.RESTRICTED) {
                        notifyRestricted(onStepResult, step)
                    }

                is ErrorResult -> {
                    val underlying = outcome.error
                    // Without an underlying error the message has no suffix; both branches use
                    // STEP_FAILED and name the step.
                    val exception: MRGSPrivacyException = if (underlying == null) {
                        PrivacyExceptionImpl(
                            errorCode = MRGSPrivacyErrorCode.STEP_FAILED,
                            message = "Privacy step '${step.step.logName}' failed",
                            step = step.step
                        )
                    } else {
                        // Example: domain X, errorCode 5 and a null errorText give "[X:5] ", and
                        // trimEnd removes the trailing space to leave "[X:5]".
                        val suffix = "[${underlying.domain}:${underlying.errorCode}] ${underlying.errorText ?: ""}".trimEnd()
                        PrivacyExceptionImpl(
                            errorCode = MRGSPrivacyErrorCode.STEP_FAILED,
                            message = "Privacy step '${step.step.logName}' failed: $suffix",
                            step = step.step
                        )
                    }
                    finish(MRGSPrivacyStepResult.FAILED) {
                        notifyFailed(onStepResult, step, exception)
                    }
                }
            }
        }
    }

    /**
     * Hands [result] to [applyHold]. If the hook does not hold the flow,
     * [onStepResult] runs right away; otherwise it runs when the app resumes the
     * flow or after 30 seconds, whichever comes first. It runs at most once, on
     * the main thread.
     */
    fun awaitResume(
        step: MRGSPrivacyStep,
        result: MRGSPrivacyStepResult,
        applyHold: (MRGSPrivacyStep, MRGSPrivacyStepResult, () -> Unit) -> Boolean,
        onStepResult: () -> Unit
    ) {
        // resumed is read and set only inside the runOnMainThread block, so the first of the app's
        // resume, the timeout or the immediate path to reach it runs onStepResult, and later ones
        // return.
        var resumed = false
        val onResume: (String) -> Unit = { source ->
            MainThread.runOnMainThread {
                if (resumed) return@runOnMainThread
                resumed = true
                // The immediate path has no branch here; it is logged before onResume is called.
                when (source) {
                    "delegate" -> MRGSLog.d("Privacy flow received resume from the app after '${step.logName}'; continuing")
                    "timeout" -> MRGSLog.error(
                        "The privacy listener held the flow at '${step.logName}' and never called resume — continuing " +
                            "without it after ${30_000L / 1000}s"
                    )
                }
                onStepResult()
            }
        }
        // A true return means the hook holds the flow and is expected to call the passed lambda;
        // false continues right away.
        val handedOff = applyHold(step, result) { onResume("delegate") }
        if (!handedOff) {
            MRGSLog.d("Privacy flow continues after '${step.logName}' without waiting for the app")
            onResume("immediate")
            return
        }
        MRGSLog.d("Privacy flow is waiting for the app to resume after '${step.logName}'")
        // The timer is never cancelled: if the app resumes after 2 seconds, the timeout still
        // fires at 30 seconds and returns on the resumed check.
        MainThread.postDelayed(30_000L) {
            onResume("timeout")
        }
    }

    /**
     * Each helper sends one terminal PrivacyResultImpl tagged with the step; only notifyFailed
     * attaches an exception.
     */
    private companion object {

        fun notifyDeclined(
            onStepResult: (PrivacyResultImpl) -> Unit,
            step: PrivacyStepHandler
        ) {
            onStepResult(
                PrivacyResultImpl(
                    kind = MRGSPrivacyResultKind.DECLINED,
                    step = step.step
                )
            )
        }

        fun notifyFailed(
            onStepResult: (PrivacyResultImpl) -> Unit,
            step: PrivacyStepHandler,
            exception: MRGSPrivacyException
        ) {
            onStepResult(
                PrivacyResultImpl(
                    kind = MRGSPrivacyResultKind.FAILED,
                    step = step.step,
                    exception = exception
                )
            )
        }

        fun notifyRestricted(
            onStepResult: (PrivacyResultImpl) -> Unit,
            step: PrivacyStepHandler
        ) {
            onStepResult(
                PrivacyResultImpl(
                    kind = MRGSPrivacyResultKind.RESTRICTED,
                    step = step.step
                )
            )
        }
    }
}

package games.my.mrgs.privacy.internal

import android.app.Activity
import games.my.mrgs.MRGSLog
import games.my.mrgs.privacy.MRGSPrivacyAlert
import games.my.mrgs.privacy.MRGSPrivacyAlertButton
import games.my.mrgs.privacy.MRGSPrivacyAlertKind
import games.my.mrgs.privacy.MRGSPrivacyAlertPresenter
import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyFailureResolution
import games.my.mrgs.utils.optional.Consumer

/**
 * Asks the player what to do after something failed, and tells the flow which way the player went.
 *
 * The alert is shown through the presenter the game passed in when it accepts the alert; otherwise the built-in
 * system presenter shows it. Only [MRGSPrivacyFailureResolution.AUTOMATIC] asks the player at all; any other
 * resolution aborts at once.
 */
class FailureAlertFlow : PrivacyFailureHandler {

    /**
     * Fallback used when the game gives no presenter, or its presenter declines the alert.
     */
    private val systemPresenter = AndroidAlertPresenter()

    /**
     * Asks the player what to do about [issue] and reports the decision once — a presenter that answers twice
     * is ignored after its first word. The player's choice is delivered on the main thread.
     */
    fun present(
        issue: PrivacyIssue,
        configuration: MRGSPrivacyConfig,
        presenter: MRGSPrivacyAlertPresenter?,
        activity: Activity?,
        completion: (PrivacyFailureAction) -> Unit
    ) {
        // Only AUTOMATIC lets the SDK ask the player.
        if (configuration.failureResolution != MRGSPrivacyFailureResolution.AUTOMATIC) {
            // These early aborts complete at once on the caller's thread, not through the main
            // thread.
            completion(PrivacyFailureAction.ABORT)
            return
        }
        val currentActivity = activity
        // A finishing or destroyed activity cannot host the alert.
        if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
            MRGSLog.error("There is no activity left to ask the player on — stopping the flow")
            completion(PrivacyFailureAction.ABORT)
            return
        }
        val alert = alertFor(issue)
        // Only read and written inside the main-thread block, so a second answer from the
        // presenter is ignored.
        var isFinished = false
        val finish: (PrivacyFailureAction) -> Unit = lambda@{ action ->
            MainThread.runOnMainThread {
                if (isFinished) return@runOnMainThread
                isFinished = true
                completion(action)
            }
        }
        val choose = Consumer<String> { id -> handleChoice(id, finish) }
        MainThread.runOnMainThread {
            MRGSLog.d("Asking the player about '${alert.kind}'")
            // A false return from the game's presenter means it declined, so the system presenter
            // shows the alert.
            if (presenter == null || !presenter.present(alert, currentActivity, choose)) {
                systemPresenter.present(alert, currentActivity, choose)
            }
        }
    }

    private fun handleChoice(id: String, finish: (PrivacyFailureAction) -> Unit) {
        // These ids must match the button ids built in alertFor.
        val action = when (id) {
            "retry" -> PrivacyFailureAction.RETRY
            "continue" -> PrivacyFailureAction.CONTINUE
            "close" -> PrivacyFailureAction.ABORT_BY_PLAYER
            else -> {
                MRGSLog.error("The alert presenter answered with an unknown button id '$id' — stopping the flow with the failure it was asked about")
                // An unknown id counts as a plain ABORT, not ABORT_BY_PLAYER.
                PrivacyFailureAction.ABORT
            }
        }
        finish(action)
    }

    /**
     * What the player is asked — the wording depends on what failed.
     *
     * - No connection: retry or exit.
     * - A failed step: retry, plus continue when the failure allows it, otherwise exit.
     * - Age verification required: only exit.
     */
    private fun alertFor(issue: PrivacyIssue): MRGSPrivacyAlert {
        // The ids "retry" and "close" are matched in handleChoice. Renaming them sends that choice
        // to the unknown-id branch.
        val retryButton = AlertButtonImpl("retry", "Try again", MRGSPrivacyAlertButton.Role.NORMAL)
        val closeButton = AlertButtonImpl("close", "Exit", MRGSPrivacyAlertButton.Role.CANCEL)
        return when (issue) {
            is NoConnectionIssue -> AlertImpl(
                kind = MRGSPrivacyAlertKind.CONFIG_UNAVAILABLE,
                titleKey = "No connection",
                bodyKey = "Check your connection and try again.",
                buttons = listOf(retryButton, closeButton)
            )

            is AgeGatePrivacyFailure -> AlertImpl(
                kind = MRGSPrivacyAlertKind.STEP_FAILED,
                titleKey = "Something went wrong",
                bodyKey = issue.failure.detailText(),
                buttons = if (issue.failure.canContinue()) listOf(retryButton, AlertButtonImpl("continue", "Continue", MRGSPrivacyAlertButton.Role.NORMAL)) else listOf(retryButton, closeButton)
            )

            // AgeVerificationRequiredIssue: only an exit is offered, so the player's only possible answer is ABORT_BY_PLAYER.
            else -> AlertImpl(
                kind = MRGSPrivacyAlertKind.STEP_FAILED,
                titleKey = "Age verification required",
                bodyKey = "We couldn't verify your age. Visit the store to complete age verification before using this app.",
                buttons = listOf(closeButton)
            )
        }
    }
}

/*
 * One lazily created instance handles the setup race and all later consent queries. setup() stores
 * the app context and the Firebase flag, then launches two main-thread coroutines that share a
 * one-shot finish guard: a timer, and the server check followed by the UMP info update. Only a
 * successful update stores the ConsentInformation that the query methods read, so until then each
 * of them returns false. Form callbacks go through answered(), which, once consent is obtained,
 * forwards it to Firebase when that is enabled and reports FINISHED to the bus.
 */
package games.my.mrgs.ump

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.didomi.internal.isFirebaseAnalyticsLibAvailable
import games.my.mrgs.didomi.internal.setFirebaseAnalyticsConsent
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.ump.internal.api.Api
import games.my.mrgs.ump.internal.api.shouldInitializeUmp
import games.my.mrgs.utils.optional.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The consent module over Google's UMP. setup() asks the server whether UMP applies to the player
 * (pub/checkUmp.php), then loads the consent state; the form is shown by showNotice(). Outcomes go
 * to the listener and, as ConsentStatus, to the SDK's bus.
 */
class MRGSUmp private constructor() {
    /**
     * SupervisorJob stops a failing coroutine from cancelling the other one, and Dispatchers.Main
     * runs both setup coroutines, and with them the finish guard, on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var listener: MRGSUmpListener? = null

    @Volatile
    private var info: ConsentInformation? = null
    private var firebaseConsent = false
    /**
     * Both are set by setup(); consentKnown reads them later, so a form answered before setup
     * leaves Firebase untouched.
     */
    private var context: Context? = null

    fun setOnUmpListener(listener: MRGSUmpListener?) {
        this.listener = listener
    }

    fun setup(activity: Activity, params: MRGSUmpSetupParams) {
        context = activity.applicationContext
        firebaseConsent = params.firebaseConsentSetting
        // finished belongs to this setup() call, so a second setup runs its own race that late
        // results of the first cannot end.
        var finished = false
        // Whichever comes first, the answer or the timeout, decides; the other is dropped (both run on the main thread).
        val finish: (() -> Unit) -> Unit = { block -> if (!finished) { finished = true; block() } }
        scope.launch {
            // Negative values are clamped to 0; the default 15 gives a 15000 ms wait, and 0 lets
            // the timer end the race almost at once.
            delay(params.initTimeoutSeconds.coerceAtLeast(0) * 1000L)
            finish {
                CoreDispatcher.dispatchConsentStatus(ConsentStatus.TIMEOUT)
                listener?.onError(MRGSError(TIMEOUT, "UMP did not answer within ${params.initTimeoutSeconds}s"))
            }
        }
        scope.launch {
            val api = Api((MRGService.getInstance() as MRGServiceImpl).host, TransferManager.getClient())
            // When the server rules UMP out, the UMP SDK is never queried, so info stays null and
            // every query returns false.
            if (!api.shouldInitializeUmp(activity)) {
                finish {
                    CoreDispatcher.dispatchConsentStatus(ConsentStatus.NOT_TCF_COUNTRY)
                    listener?.onInitializationSkipped(MRGSUmpListener.SkipReason.NOT_TCF_COUNTRY)
                }
                return@launch
            }
            val information = UserMessagingPlatform.getConsentInformation(activity)
            val request = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(params.tagForUnderAgeOfConsent).build()
            information.requestConsentInfoUpdate(activity, request, {
                finish {
                    // info is stored only inside finish, so a success that arrives after the
                    // timeout leaves it null.
                    info = information
                    // If consent is already OBTAINED when the info loads, it is applied right away
                    // and no form is needed.
                    if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) consentKnown()
                    listener?.onReady()
                }
            }, { error ->
                finish {
                    // A failed info update is also reported to the bus as TIMEOUT, the same status
                    // as a real timeout.
                    CoreDispatcher.dispatchConsentStatus(ConsentStatus.TIMEOUT)
                    listener?.onError(error.toMRGSError())
                }
            })
        }
    }

    /**
     * The callback also gets a null error when no form was needed; answered() checks the status
     * itself.
     */
    fun showNotice(activity: Activity, callback: Consumer<MRGSError?>) =
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error -> answered(error, callback) }

    fun showPreferences(activity: Activity, callback: Consumer<MRGSError?>) =
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error -> answered(error, callback) }

    fun reset() {
        info?.reset()
    }

    fun shouldUserStatusBeCollected(): Boolean = info?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED

    fun isPrivacyOptionsRequired(): Boolean =
        info?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /** The player has answered the form (either way). */
    fun hasAcceptedAgreement(): Boolean = info?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED

    /** Purpose 1: storing and reading data on the device. */
    fun hasAcceptedAdvertising(): Boolean = purpose(1)

    /** Purpose 4: personalised ads. */
    fun hasAcceptedPersonalizedAdvertising(): Boolean = purpose(1) && purpose(4)

    /**
     * Purpose n is the character at index n-1, so purpose 4 reads index 3; only '1' counts, and a
     * missing or shorter value, or no info, gives false.
     */
    private fun purpose(number: Int): Boolean = info?.purposeConsents?.getOrNull(number - 1) == '1'

    private fun answered(error: FormError?, callback: Consumer<MRGSError?>) {
        // Only an error-free answer with OBTAINED status triggers the Firebase update, the
        // FINISHED status and the listener; the caller's callback runs in every case.
        if (error == null && hasAcceptedAgreement()) {
            consentKnown()
            listener?.onConsentStatusReceived()
        }
        callback.accept(error?.toMRGSError())
    }

    private fun consentKnown() {
        val ctx = context
        // Firebase is updated only when setup enabled it, a context is stored and the analytics
        // library is present.
        if (firebaseConsent && ctx != null && isFirebaseAnalyticsLibAvailable) {
            setFirebaseAnalyticsConsent(ctx, hasAcceptedAdvertising(), hasAcceptedPersonalizedAdvertising())
        }
        CoreDispatcher.dispatchConsentStatus(ConsentStatus.FINISHED)
    }

    private fun FormError.toMRGSError() = MRGSError("com.google.android.ump", errorCode, message)

    companion object {
        private const val TIMEOUT = -1
        // Created on the first getInstance(); a Kotlin lazy is synchronized by default, so
        // concurrent first calls share one instance.
        private val shared by lazy { MRGSUmp() }

        @JvmStatic
        fun getInstance(): MRGSUmp = shared
    }
}

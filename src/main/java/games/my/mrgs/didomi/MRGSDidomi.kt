/*
 * Runs Didomi for the SDK. setup starts it with the application context, then races a main-thread
 * timeout against Didomi's readiness. Whichever fires first reports either TIMEOUT or the consent
 * result to CoreDispatcher and the listener. Later consent changes go through consentChanged. It
 * passes the advertising answer to Firebase Analytics when enabled and available, then dispatches
 * FINISHED. The timeout is read when setup runs, while the listener and Firebase switch are read
 * each time an event fires.
 */
package games.my.mrgs.didomi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import games.my.mrgs.MRGSLog
import games.my.mrgs.didomi.internal.isFirebaseAnalyticsLibAvailable
import games.my.mrgs.didomi.internal.setFirebaseAnalyticsCollectionEnabled
import games.my.mrgs.didomi.internal.setFirebaseAnalyticsConsent
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ConsentStatus
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters

/**
 * The consent module over Didomi: starts it, reports its readiness and each answer of the player
 * to the listener and (as ConsentStatus) to the SDK's bus, and optionally hands the answer to
 * Firebase Analytics.
 */
class MRGSDidomi private constructor() {
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: MRGSDidomiListener? = null
    /**
     * In seconds; setup treats a negative value as 0.
     */
    private var initTimeoutSeconds = 15
    private var firebaseConsent = false
    private var context: Context? = null

    fun setInitTimeout(seconds: Int) {
        initTimeoutSeconds = seconds
    }

    fun enableFirebaseConsentSetting(enabled: Boolean) {
        firebaseConsent = enabled
    }

    fun setOnDidomiListener(listener: MRGSDidomiListener?) {
        this.listener = listener
    }

    /**
     * Passes only the API key; the other initialize parameters are null or false.
     */
    fun setup(context: Context, apiKey: String) =
        setup(context, DidomiInitializeParameters(apiKey, null, null, null, false, null, null))

    fun setup(context: Context, params: DidomiInitializeParameters) {
        // Kept so consentKnown has a context for the Firebase calls.
        val app = context.applicationContext as Application
        this.context = app
        val didomi = Didomi.getInstance()
        try {
            didomi.initialize(app, params)
        } catch (e: Exception) {
            MRGSLog.error("MRGSDidomi couldn't start", e)
            // A failed initialize is reported just like a timeout, and neither the consent
            // listener nor the readiness callback is registered.
            CoreDispatcher.dispatchConsentStatus(ConsentStatus.TIMEOUT)
            listener?.onInitializationSkipped()
            return
        }
        didomi.setConsentListener { consentChanged() }
        // Whichever comes first, readiness or the timeout, decides (both on the main thread).
        var finished = false
        handler.postDelayed({
            if (!finished) {
                finished = true
                CoreDispatcher.dispatchConsentStatus(ConsentStatus.TIMEOUT)
                listener?.onInitializationSkipped()
            }
        }, initTimeoutSeconds.coerceAtLeast(0) * 1000L)
        didomi.onReady {
            if (!finished) {
                finished = true
                // When the player has not answered yet, nothing goes to the bus, but the listener
                // still hears that Didomi is ready.
                if (hasAcceptedAgreement()) consentKnown()
                listener?.onReceiveConsentStatus()
            }
        }
    }

    fun showNotice(activity: Activity) = Didomi.getInstance().showNotice(activity)

    fun showPreferences(activity: Activity) = Didomi.getInstance().showPreferences(activity)

    fun reset() = Didomi.getInstance().reset()

    fun shouldUserStatusBeCollected(): Boolean = Didomi.getInstance().shouldUserStatusBeCollected()

    fun isConsentRequired(): Boolean = Didomi.getInstance().isConsentRequired

    /** The player has answered the notice (either way). */
    fun hasAcceptedAgreement(): Boolean = Didomi.getInstance().userConsent != null

    /**
     * Only an explicit true counts: a null (no answer) and a false both give false.
     */
    fun hasAcceptedAdvertising(): Boolean = Didomi.getInstance().userConsent == true

    fun hasAcceptedPersonalizedAdvertising(): Boolean = Didomi.getInstance().userConsent == true

    /**
     * Registered as Didomi's consent listener in setup.
     */
    private fun consentChanged() {
        consentKnown()
        listener?.onReceiveConsentStatus()
    }

    private fun consentKnown() {
        val ctx = context
        // Firebase is updated only when the switch is on, setup has stored a context and the
        // library is present. FINISHED is dispatched in every case.
        if (firebaseConsent && ctx != null && isFirebaseAnalyticsLibAvailable) {
            setFirebaseAnalyticsCollectionEnabled(ctx, hasAcceptedAdvertising())
            setFirebaseAnalyticsConsent(ctx, hasAcceptedAdvertising(), hasAcceptedPersonalizedAdvertising())
        }
        CoreDispatcher.dispatchConsentStatus(ConsentStatus.FINISHED)
    }

    companion object {
        /**
         * Created on first getInstance call.
         */
        private val shared by lazy { MRGSDidomi() }

        @JvmStatic
        fun getInstance(): MRGSDidomi = shared
    }
}

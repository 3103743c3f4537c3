/*
 * Sends named events with optional parameters to the AppsFlyer SDK, using the application context.
 * start sets up the glue object once and attaches a consent logger.
 */
package games.my.mrgs.analytics.internal

import android.content.Context
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.utils.optional.Consumer

/** Sends the SDK's events to AppsFlyer and starts the AppsFlyer glue (AppsFlyerKt). */
class MRGSAnalyticsImpl private constructor() : MRGSAnalytics() {
    private var appsFlyer: AppsFlyerKt? = null

    override fun sendEvent(eventName: String, params: Map<String, Any?>?) {
        MRGSLog.d("MRGSAnalytics sendEvent $eventName $params")
        // A null params map is sent as an empty map. Otherwise the entries are copied into a new
        // map first.
        AppsFlyerLib.getInstance().logEvent(MRGService.getAppContext(), eventName, params?.toMap() ?: emptyMap())
    }

    /** Called once by the SDK's start. */
    @Synchronized
    fun start(context: Context, params: MRGSAppsFlyerParams) {
        // Synchronized together with this null check, so a second start keeps the first glue
        // object and its settings.
        if (appsFlyer != null) return
        appsFlyer = AppsFlyerKt().also {
            // The listener is attached before initialize is called, so it is already in place when
            // initialization runs.
            it.onConsentCollectionChangedListener = Consumer { status -> MRGSLog.d("MRGSAnalytics consent status: $status") }
            it.initialize(context, params)
        }
    }

    companion object {
        /**
         * JvmField exposes this as a static field, which is what MRGSAnalytics.getInstance reads
         * from Java.
         */
        @JvmField
        val INSTANCE = MRGSAnalyticsImpl()
    }
}

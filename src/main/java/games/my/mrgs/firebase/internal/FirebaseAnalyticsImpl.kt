/*
 * Sends "purchase" and "ad_impression" events to Firebase Analytics through reflection, so this
 * code needs no compile-time Firebase dependency. initialize hands this object to
 * FirebaseAnalyticsKt and sets it as MRGSFirebaseAnalyticsDispatcher's provider, through which
 * logAdRevenue is reached. trackPurchase and logAdRevenue each build a Bundle and pass it to
 * logEvent. logEvent checks for the library on every call and, when it is absent, only writes a
 * debug log.
 */
package games.my.mrgs.firebase.internal

import android.content.Context
import android.os.Bundle
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.firebase.MRGSFirebaseAnalytics
import games.my.mrgs.internal.MRGSFirebaseAnalyticsDispatcher
import games.my.mrgs.internal.MRGSReflection
import games.my.mrgs.internal.firebase.FirebaseProvider
import games.my.mrgs.internal.utils.FirebaseUtils

/**
 * Logs purchases and ad revenue to Firebase Analytics, reached only by reflection: when the
 * library is absent each call is only logged.
 */
class FirebaseAnalyticsImpl private constructor() : MRGSFirebaseAnalytics(), FirebaseProvider {
    private var started = false

    override fun isAvailable(): Boolean = FirebaseUtils.isLibExist()

    /** Called once by the SDK's start: hears validated purchases and ad revenue. */
    @Synchronized
    fun initialize() {
        // Together with @Synchronized, the flag makes repeated calls do nothing, so registration
        // happens once.
        if (started) return
        started = true
        FirebaseAnalyticsKt(this).initialize()
        MRGSFirebaseAnalyticsDispatcher.provider = this
    }

    fun trackPurchase(
        productId: String,
        price: Double,
        currency: String,
        amount: Double,
        quantity: Int,
        firstPaymentUser: Boolean,
        testPurchase: Boolean,
    ) {
        logEvent("purchase", Bundle().apply {
            putString("item_id", productId)
            putDouble("price", price)
            putString("currency", currency)
            // "value" carries the amount, kept apart from the unit "price".
            putDouble("value", amount)
            // Widened to long for the Bundle.
            putLong("quantity", quantity.toLong())
            putBoolean("first_payment_user", firstPaymentUser)
            putBoolean("test_purchase", testPurchase)
        })
    }

    override fun logAdRevenue(
        adNetwork: String,
        adUnitIdentifier: String,
        adFormat: String,
        value: Double,
        parameters: Map<String, String>?,
    ) {
        logEvent("ad_impression", Bundle().apply {
            putString("ad_source", adNetwork)
            putString("ad_unit_name", adUnitIdentifier)
            putString("ad_format", adFormat)
            putDouble("value", value)
            // Extra parameters are added after the fixed keys, so they replace them on a clash.
            // For example, an entry "value" -> "1.5" turns the double value into that string.
            parameters?.forEach { (k, v) -> putString(k, v) }
        })
    }

    private fun logEvent(name: String, params: Bundle) {
        // Checked on every event rather than cached.
        if (!isAvailable()) {
            MRGSLog.d("MRGSFirebaseAnalytics is not present, $name not logged: $params")
            return
        }
        // Calls FirebaseAnalytics.getInstance(Context) with the app context, then logEvent(String,
        // Bundle) on the returned object.
        val analytics = MRGSReflection.invokeStaticMethodWithResult(
            FIREBASE_ANALYTICS, "getInstance", arrayOf(Context::class.java), MRGService.getAppContext()
        )
        MRGSReflection.invokeDynamicMethod(analytics, "logEvent", arrayOf(String::class.java, Bundle::class.java), name, params)
    }

    companion object {
        private const val FIREBASE_ANALYTICS = "com.google.firebase.analytics.FirebaseAnalytics"

        @JvmField
        val INSTANCE = FirebaseAnalyticsImpl()
    }
}

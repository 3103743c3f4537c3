package games.my.mrgs.internal

import games.my.mrgs.internal.firebase.FirebaseProvider

/** Forwards ad revenue to the Firebase module's provider, once that module has set one. */
object MRGSFirebaseAnalyticsDispatcher {
    @Volatile
    var provider: FirebaseProvider? = null

    fun dispatchAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: String,
        currency: String,
        revenue: Double,
        params: Map<String, String>?,
    ) {
        val all = (params ?: emptyMap()) + ("currency" to currency)
        provider?.logAdRevenue(monetizationNetwork, params?.get("ad_unit") ?: "", mediationNetwork, revenue, all)
    }
}

// Stand-in for the Braviria ads SDK's ad request (an ad service, not served here): the ad unit and
// the extra values the mediation adapters add (com.braviria.internal.utils.AdRequestExt).
package com.braviria.ads

class AdRequest internal constructor(val adUnitId: String?, val additionalData: Map<String, Any?>) {
    class Builder {
        val additionalData: MutableMap<String, Any?> = mutableMapOf()
        private var adUnitId: String? = null

        fun setAdUnitId(adUnitId: String?) {
            this.adUnitId = adUnitId
        }

        fun build() = AdRequest(adUnitId, additionalData.toMap())
    }
}

fun AdRequest(block: AdRequest.Builder.() -> Unit): AdRequest = AdRequest.Builder().apply(block).build()

class AptError(val code: Int, override val message: String) : Exception(message)

enum class BraviriaAdSize(val width: Int, val height: Int) {
    BANNER(320, 50), MEDIUM_RECTANGLE(300, 250), LEADERBOARD(728, 90)
}

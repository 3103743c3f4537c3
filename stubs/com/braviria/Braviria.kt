// Stand-in for the Braviria ads SDK's entry (com.braviria.Braviria, an ad service, not served here):
// the SDK's init state and the privacy flags the mediation adapters pass on.
package com.braviria

import android.content.Context

class Braviria private constructor() {
    @Volatile
    private var appId: String? = null
    var hasUserConsent: Boolean? = null
    var doNotSell: Boolean? = null
    var isAgeRestrictedUser: Boolean? = null
    var consentString: String? = null
    var debug = false

    fun initialize(context: Context, appId: String) {
        require(appId.isNotBlank()) { "app id is blank" }
        this.appId = appId
    }

    fun isInitialized(): Boolean = appId != null

    companion object {
        const val VERSION = "2.1.0-standin"

        @JvmStatic
        val instance = Braviria()
    }
}

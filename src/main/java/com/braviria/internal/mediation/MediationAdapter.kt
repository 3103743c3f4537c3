/*
 * Contract for a mediation adapter. It is initialized with a context and key and may throw
 * InitializationException. It then receives debug, consent, privacy and revenue settings, an
 * impression-listening action and log forwarding.
 */
package com.braviria.internal.mediation

import android.content.Context
import com.braviria.InternalAPI
import com.braviria.internal.DefaultMediationAdapter
import com.braviria.internal.InitializationException

@InternalAPI
public interface MediationAdapter {

    @Throws(InitializationException::class)
    public fun initialize(context: Context, braviriaKey: String): Unit

    public fun isInitialized(): Boolean

    public fun enableDebug(isDebug: Boolean): Unit

    public fun setConsent(hasUserConsent: Boolean): Unit

    public fun setImpressionListeningActivator(action: () -> Unit): Unit

    public fun setDoNotSell(doNotSell: Boolean): Unit

    public fun setAgeRestrictedUser(isAgeRestrictedUser: Boolean): Unit

    public fun setConsentString(consentString: String): Unit

    public fun trackRevenue(pricingType: String, price: Double, extras: Map<String, Any?>): Unit

    public fun getVersion(): String

    public fun log(msg: String, cause: Throwable): Unit

    public companion object {

        @JvmStatic
        public fun newAdapter(): MediationAdapter = DefaultMediationAdapter()
    }
}

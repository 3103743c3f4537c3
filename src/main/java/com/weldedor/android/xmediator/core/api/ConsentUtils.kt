/*
 * Gives static, read-only access to consent data: the AC, TC and US privacy strings, the
 * GDPR-applies value and per-index AC and TC consent checks. Each member delegates to the one
 * consent service instance, with no caching here, so every read reflects that service's state at
 * call time.
 */
package com.weldedor.android.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.CoreDependencies

public object ConsentUtils {

    /**
     * Resolved once, when this object is first used. Every getter below reads through this one
     * instance.
     */
    private val consentStore = CoreDependencies.consentService.value

    @JvmStatic
    public val acString: String?
        get() = consentStore.consentStrings.readAcString()

    @JvmStatic
    public fun hasAcConsent(index: Int): Boolean? {
        return consentStore.hasAcConsent(index)
    }

    @JvmStatic
    public val gdprApplies: Int
        get() = consentStore.gdprApplies()

    @JvmStatic
    public val tcString: String?
        get() = consentStore.consentStrings.readTcString()

    @JvmStatic
    public fun hasTcConsent(index: Int): Boolean? {
        return consentStore.hasTcConsent(index)
    }

    @JvmStatic
    public val usPrivacyString: String?
        get() = consentStore.consentStrings.readUsPrivacyString()
}

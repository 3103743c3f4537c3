/*
 * Validates the init params, claims the ironSource SDK for this class, then starts the SDK in
 * demand-only mode for interstitial, rewarded video and banner. lastInitParams records the params
 * of the last start and is what isInitialized compares against, so a call with the same app_key
 * skips the SDK calls while a new app_key starts the SDK again.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource

/** Starts the ironSource SDK in demand-only mode once per app key; only one class may claim the SDK. */
class IronSourceInitializer {
    /**
     * Volatile so a value written during one initialize is seen by later isInitialized calls on
     * other threads.
     */
    @Volatile
    var lastInitParams: IronSourceInitParams? = null
        private set

    suspend fun initialize(arguments: Map<String, Any?>, context: Context): Either<AdapterLoadError, Unit> {
        // Invalid params return their error before the SDK is claimed or touched.
        val params = when (val result = IronSourceInitParams.createFrom(context.applicationContext, arguments)) {
            is Either.Error -> return result
            is Either.Success -> result.value
        }
        // A failed claim is returned as is, before any SDK call.
        val claim = IronSourceSdkInitChecker.checkInit(javaClass)
        if (claim is Either.Error) return claim
        if (!isInitialized(arguments, context)) {
            XMediatorLogger.info(Category.ironSource) { "Initializing ironSource (${params.mediationName})" }
            IronSource.setMediationType(params.mediationName)
            IronSource.setAdaptersDebug(params.verbose)
            IronSource.initISDemandOnly(
                params.applicationContext, params.appKey,
                IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER,
            )
            // Recorded only after initISDemandOnly returns, so a throw there leaves the SDK
            // counted as not started.
            lastInitParams = params
        }
        return success(Unit)
    }

    /**
     * True only when an earlier start used an equal app_key string; e.g. last "abc" and argument
     * "abc" gives true, while an absent key compares null and gives false.
     */
    fun isInitialized(arguments: Map<String, Any?>, context: Context): Boolean =
        lastInitParams?.appKey?.let { it == arguments["app_key"]?.toString() } == true
}

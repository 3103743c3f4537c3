/*
 * Builds simulated ad adapters and simulates network start-up. Each create call turns the network
 * keys into load params. A parse error is passed back as it is. On success, the params go into the
 * simulated adapter for that format. initialize parses separate init params. It then either fails
 * at once or waits the configured time before setting the flag that isInitialized reports.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen.AdSimulationAppOpenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen.AdSimulationFullscreenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline.AdSimulationBannerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline.AdSimulationNativeAdapter
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class LoomitAdSimulationMediation : MediationNetwork {

    /**
     * Set to true only after a successful initialize has finished its delay. Nothing here sets it
     * back to false.
     */
    private var initialized = false

    /**
     * Because of type erasure, the cast checks only that the object is a Map. It does not check
     * that the values are strings; AdSimulationLoadParams.createFrom sees the keys as they arrive.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun createAppOpenAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        when (val params = AdSimulationLoadParams.createFrom((networkKeys as? Map<String, String>) ?: emptyMap())) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(AdSimulationAppOpenAdapter(params.value, applicationContext, AdType.APP_OPEN))
        }

    /**
     * Uses the same key parsing as the other create calls. Only this one passes the requested
     * adSize through to its adapter.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun createBannerAdapter(
        adSize: BannerSize,
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val params = AdSimulationLoadParams.createFrom((networkKeys as? Map<String, String>) ?: emptyMap())) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(AdSimulationBannerAdapter(params.value, applicationContext, adSize))
        }

    /**
     * Interstitial and rewarded both use AdSimulationFullscreenAdapter. Only the AdType argument
     * tells them apart, so any change to that class affects both formats.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun createInterstitialAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val params = AdSimulationLoadParams.createFrom((networkKeys as? Map<String, String>) ?: emptyMap())) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(AdSimulationFullscreenAdapter(params.value, applicationContext, AdType.INTERSTITIAL))
        }

    /**
     * The native adapter gets only the params and context, with no ad type or size.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun createNativeAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, NativeAdapter> =
        when (val params = AdSimulationLoadParams.createFrom((networkKeys as? Map<String, String>) ?: emptyMap())) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(AdSimulationNativeAdapter(params.value, applicationContext))
        }

    /**
     * Same fullscreen adapter as interstitial, tagged AdType.REWARDED.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun createRewardedAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val params = AdSimulationLoadParams.createFrom((networkKeys as? Map<String, String>) ?: emptyMap())) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(AdSimulationFullscreenAdapter(params.value, applicationContext, AdType.REWARDED))
        }

    /**
     * Unlike the create calls, this passes networkKeys to AdSimulationInitParams without a cast.
     */
    override suspend fun initialize(
        networkKeys: Map<String, Any?>,
        applicationContext: Context,
        referenceActivity: WeakReference<Activity?>
    ): Either<AdapterLoadError, Unit> =
        when (val params = AdSimulationInitParams.createFrom(networkKeys)) {
            is Either.Error -> error(params.error)
            is Either.Success -> {
                val initParams = params.value
                // A simulated failure returns AdapterLoadError.Initialization at once, without
                // waiting. initialized keeps whatever value it already had.
                if (initParams.initFailed)
                    error(AdapterLoadError.Initialization)
                else {
                    // Suspends the caller for initTime milliseconds. For example, an initTime of
                    // 1500 holds initialize for 1.5 s before it reports success. If the coroutine
                    // is cancelled during the delay, the flag is never set.
                    delay(initParams.initTime.toDuration(DurationUnit.MILLISECONDS))
                    initialized = true
                    success(Unit)
                }
            }
        }

    /**
     * Always returns success with the current flag. The keys and context are not consulted.
     */
    override suspend fun isInitialized(
        networkKeys: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(initialized)
}

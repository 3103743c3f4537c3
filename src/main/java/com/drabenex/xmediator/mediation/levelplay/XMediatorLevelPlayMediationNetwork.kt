/*
 * Plugs LevelPlay into the mediation's network interface. initialize must come first: it writes
 * LevelPlayToggles, which adapters read later, and starts the SDK. Each factory method parses the
 * entry map with LevelPlayLoadParams.createFrom and returns its error unchanged, so no adapter is
 * built without an ad unit id; the banner adapter also receives the requested BannerSize.
 * isInitialized reflects the SDK's own state whatever keys are passed.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.nativead.LevelPlayNativeAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import com.unity3d.mediation.LevelPlay
import java.lang.ref.WeakReference

/**
 * LevelPlay as a network of the mediation: init takes app_key and the LevelPlay toggles; the
 * adapters (banner, native, rewarded) take their LevelPlayLoadParams from the waterfall entry.
 * LevelPlay serves no interstitial here.
 */
class XMediatorLevelPlayMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        networkKeys: Map<String, Any?>,
        applicationContext: Context,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit> {
        val appKey = networkKeys["app_key"]?.toString()
        // Missing or blank app_key fails before the toggles are touched, so their earlier values
        // stay.
        if (appKey.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // Each init overwrites both toggles; an absent key resets one to false, e.g. a map without
        // ad_reuse_enabled turns reuse off.
        LevelPlayToggles.useAdFormatImpressionCallback = networkKeys["use_ad_format_impression_callback"]?.toString().toBoolean()
        LevelPlayToggles.adReuseEnabled = networkKeys["ad_reuse_enabled"]?.toString().toBoolean()
        // Called on every initialize, and success is returned as soon as the call returns.
        LevelPlay.init(applicationContext, appKey)
        return success(Unit)
    }

    /**
     * The answer comes from the SDK alone, so it is the same for any app_key passed.
     */
    override suspend fun isInitialized(networkKeys: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        success(LevelPlay.isInitialized())

    /**
     * Always fails, whatever the keys, so the mediation gets an error instead of an interstitial
     * adapter.
     */
    override suspend fun createInterstitialAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, InterstitialAdapter> = error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createRewardedAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, RewardedAdapter> = when (val params = LevelPlayLoadParams.createFrom(networkKeys)) {
        is Either.Error -> params
        is Either.Success -> success(LevelPlayRewardedAdapter(params.value))
    }

    override suspend fun createBannerAdapter(
        adSize: BannerSize,
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, BannerAdapter> = when (val params = LevelPlayLoadParams.createFrom(networkKeys)) {
        is Either.Error -> params
        is Either.Success -> success(LevelPlayBannerAdapter(applicationContext, adSize, params.value))
    }

    override suspend fun createNativeAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, NativeAdapter> = when (val params = LevelPlayLoadParams.createFrom(networkKeys)) {
        is Either.Error -> params
        is Either.Success -> success(LevelPlayNativeAdapter(applicationContext, params.value))
    }
}

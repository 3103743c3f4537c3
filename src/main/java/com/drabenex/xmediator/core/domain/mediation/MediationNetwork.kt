/*
 * Contracts a network integration implements to take part in mediation. Every operation is a
 * suspend call returning Either, so failure comes back as a value rather than an exception. The
 * create methods take the network's config keys, the application and a weak reference to the
 * current activity. AdapterBannerSizeResolver and MediationAdapterProperty are separate add-ons:
 * the first resolves an adaptive banner height, and the second marks an adapter's load info as
 * unchanged or replaced.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * One ad network as the mediation sees it. The config names each network's class; the SDK
 * creates it with its no-arg constructor, initialises it with the config's keys and asks it for
 * an adapter per waterfall entry. App-open and native are optional.
 */
interface MediationNetwork {
    /**
     * referenceActivity is weak so the network does not keep an activity alive, and its get() may
     * return null at any time.
     */
    suspend fun initialize(
        networkKeys: Map<String, Any?>,
        applicationContext: Context,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit>

    /**
     * Success(false) means the query worked but the network is not ready. An Error means the query
     * itself failed.
     */
    suspend fun isInitialized(networkKeys: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean>

    suspend fun createInterstitialAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, InterstitialAdapter>

    suspend fun createRewardedAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, RewardedAdapter>

    suspend fun createBannerAdapter(
        adSize: BannerSize,
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, BannerAdapter>

    /**
     * The default fails with InvalidConfiguration, so a network that does not override it yields
     * no app-open adapter. createNativeAdapter below behaves the same way.
     */
    suspend fun createAppOpenAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, AppOpenAdapter> = error(AdapterLoadError.InvalidConfiguration)

    suspend fun createNativeAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, NativeAdapter> = error(AdapterLoadError.InvalidConfiguration)
}

/** A network that can tell the banner height for an adaptive width. */
interface AdapterBannerSizeResolver {
    fun resolveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int?
}

/**
 * Unchanged means the existing load info stands. Updated carries a replacement AdapterLoadInfo.
 */
sealed class MediationAdapterProperty {
    object Unchanged : MediationAdapterProperty()
    data class Updated(val loadInfo: AdapterLoadInfo) : MediationAdapterProperty()
}

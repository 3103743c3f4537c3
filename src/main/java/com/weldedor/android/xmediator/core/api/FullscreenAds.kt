/*
 * Runs the full-screen ad formats (interstitial, rewarded, app-open) on the SDK's per-type
 * loaders. load checks that the loader and placement exist and match the format. It answers at
 * once if an ad is already cached, and otherwise runs the waterfall in a main-thread coroutine,
 * storing the network state and caching the winning adapter. show pops the cached ad, attaches a
 * ShowForwarder and, for rewarded adapters, a reward listener, then asks the adapter to show.
 * Events go both to the format object's single listener and to the debugging event log.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.AdListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.AdapterRewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.internal.CachedAd
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.core.internal.LoadResultMapper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.weldedor.android.xmediator.core.internal.LoadResult as InternalLoadResult

/**
 * Shared by the full-screen and native formats. SupervisorJob keeps one failing load from
 * cancelling the others, and Dispatchers.Main puts listener callbacks on the main thread.
 */
internal val adsScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** The impression of a shown ad: revenue is the eCPM per single impression. */
internal fun InternalLoadResult.toImpressionData(): ImpressionData? = lastSuccessful()?.let { info ->
    ImpressionData(
        UUID.randomUUID().toString(), placementId, info.config.ecpm, info.config.ecpm / 1000.0,
        info.config.network, info.mediation.name, info.subNetwork, info.creativeId, null,
    )
}

/**
 * The result passed to onFailedToLoad when no waterfall ran: only the placement id is set, the
 * other fields are empty and there are no entries.
 */
internal fun failedResult(placementId: String) = LoadResult(placementId, "", "", emptyList())

/**
 * A full-screen ad format: load a placement through its waterfall into the cache, then show it.
 * Events of every placement go to [listener].
 */
abstract class FullscreenAds internal constructor(private val adType: AdType) {
    // One listener per format object; while it is null, events are dropped because every call goes
    // through ?.
    var listener: AdListener? = null

    fun load(placementId: String) {
        val initializer = CoreDependencies.sdkInitializer.value
        val loader = initializer.loader(adType)
        val placement = initializer.config?.placement(placementId)
        // Fails fast in three cases: no loader for this format, an unknown placement, or a
        // placement of another format, e.g. a rewarded placement id passed to interstitial load.
        if (loader == null || placement == null || placement.adType != adType) {
            // The reason only separates an unfinished SDK start from everything else, so a
            // placement of the wrong format is also reported as unknown.
            val reason = if (!CoreDependencies.isInitializationCompleted()) "SDK not initialized" else "Unknown placement $placementId"
            // The trailing ?: Unit lets the early return type-check whether or not a listener is
            // set.
            return listener?.onFailedToLoad(LoadError.RequestFailed(reason), failedResult(placementId)) ?: Unit
        }
        // An ad already cached for the placement is reported as loaded straight away, with no new
        // waterfall and no event log entry.
        loader.peek(placementId)?.let { return listener?.onLoaded(LoadResultMapper.map(it.loadResult)) ?: Unit }
        adsScope.launch {
            val (result, adapter) = loader.load(placement)
            // The network state is stored for both outcomes, before the adapter is checked.
            CoreDependencies.networkStateStore.store(result)
            if (adapter != null) {
                // The ad is cached before onLoaded, so a listener that calls isReady or show from
                // that callback finds it.
                loader.cacheAd(result, adapter)
                CoreDependencies.recordEvent(ViewerEvent.Type.LOADED, placementId, adType, result)
                listener?.onLoaded(LoadResultMapper.map(result))
            } else {
                CoreDependencies.recordEvent(ViewerEvent.Type.FAILED_TO_LOAD, placementId, adType, result)
                // A waterfall without a winning adapter is always reported as NoFill, whatever
                // errors the individual networks gave.
                listener?.onFailedToLoad(LoadError.NoFill, LoadResultMapper.map(result))
            }
        }
    }

    // Peeks without removing. A missing loader or an empty cache gives false; otherwise the cached
    // adapter, cast to InterstitialAdapter for every format, decides.
    fun isReady(placementId: String): Boolean =
        CoreDependencies.sdkInitializer.value.loader(adType)?.peek(placementId)?.let { (it.adapter as InterstitialAdapter).isReady() } == true

    private fun record(type: ViewerEvent.Type, ad: CachedAd, details: String? = null) =
        CoreDependencies.recordEvent(type, ad.placementId, adType, ad.loadResult, details)

    fun show(activity: Activity, placementId: String) {
        // pop takes the ad out of the cache, so each cached ad is shown at most once; if there is
        // none, the listener gets NotReady.
        val ad = CoreDependencies.sdkInitializer.value.loader(adType)?.pop(placementId)
            ?: return listener?.onFailedToShow(placementId, ShowError.NotReady) ?: Unit
        val adapter = ad.adapter as InterstitialAdapter
        // Both listeners are attached before onShowed, so callbacks the adapter fires during that
        // call are not missed.
        adapter.showListener = ShowForwarder(ad, adapter)
        (adapter as? RewardedAdapter)?.rewardListener = AdapterRewardListener {
            record(ViewerEvent.Type.EARNED_REWARD, ad)
            listener?.onEarnedReward(placementId)
        }
        adapter.onShowed(activity)
    }

    // A per-show bridge from the adapter's callbacks to the format listener and the event log. It
    // holds the popped ad, so every event carries that ad's placement id and load result.
    private inner class ShowForwarder(private val ad: CachedAd, private val adapter: InterstitialAdapter) : AdapterShowListener {
        private var impressionReported = false

        override fun onShowed() {
            record(ViewerEvent.Type.SHOWED, ad)
            listener?.onShowed(ad.placementId)
            // onShowed also counts as the impression. Whichever of it and the network's own
            // impression callback comes first reports it, and the flag makes the other a no-op.
            onNetworkImpression(AdapterImpressionInfo())
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            if (impressionReported) return
            impressionReported = true
            // Revenue is eCPM / 1000, e.g. an eCPM of 2.5 gives 0.0025 for this impression; with
            // no successful network in the load result, no impression is reported.
            ad.loadResult.toImpressionData()?.let { listener?.onImpression(it) }
        }

        override fun onClicked() {
            record(ViewerEvent.Type.CLICKED, ad)
            listener?.onClicked(ad.placementId)
        }

        override fun onDismissed() {
            // On dismissal, as on show failure, the adapter is destroyed first, then the event is
            // recorded and forwarded.
            adapter.onDestroy()
            record(ViewerEvent.Type.DISMISSED, ad)
            listener?.onDismissed(ad.placementId)
        }

        override fun onFailedToShow(error: AdapterShowError) {
            adapter.onDestroy()
            record(ViewerEvent.Type.FAILED_TO_SHOW, ad, error.toString())
            listener?.onFailedToShow(ad.placementId, ShowError.Failed(error.toString()))
        }
    }
}

/**
 * Each format is a FullscreenAds bound to one AdType; the internal constructors leave creating
 * them to the SDK.
 */
class InterstitialAds internal constructor() : FullscreenAds(AdType.INTERSTITIAL)

class RewardedAds internal constructor() : FullscreenAds(AdType.REWARDED)

class AppOpenAds internal constructor() : FullscreenAds(AdType.APP_OPEN)

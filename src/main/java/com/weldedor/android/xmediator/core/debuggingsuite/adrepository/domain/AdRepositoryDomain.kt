/*
 * Describes the ad repository for the debugging inspector and provides the data it shows. The
 * provider reads each loader of the SDK initializer — configuration, cache, per-placement state
 * and metrics — and turns it into one ConfigInfo per loader. It also lets the inspector watch
 * cache changes, show or drop the best cached ad and override a cached ad's eCPM. Each call
 * fetches the initializer's current loaders again, so the provider keeps no state between calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import android.app.Activity
import android.os.SystemClock
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.CacheServicesListener
import com.weldedor.android.xmediator.core.internal.CacheState
import com.weldedor.android.xmediator.core.internal.CachedAd
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.core.internal.LoaderMetrics
import com.weldedor.android.xmediator.core.internal.LoaderName
import com.weldedor.android.xmediator.core.internal.LoaderWrapper
import com.weldedor.android.xmediator.core.internal.PlacementStatus
import com.weldedor.android.xmediator.core.internal.Priority

/**
 * Two durations in milliseconds: the total and the active part.
 */
data class UptimeInfo(val totalMillis: Long, val activeMillis: Long)

data class SessionUptimeInfo(val startDateMillis: Long, val id: Long, val uptime: UptimeInfo)

data class AdRepositoryGeneralInfo(val smartBuffer: UptimeInfo?, val sdk: UptimeInfo, val session: SessionUptimeInfo)

/**
 * Copied from a loader's config: the first retry delay, the base and the limit.
 */
data class RetryInfo(val initialDelayMillis: Long, val base: Double, val limit: Int)

data class IafRule(val sequence: List<LoaderName>, val minValueRatio: Double, val requireTargetValue: Boolean)

/** uptime: how long the placement has been in its status. */
data class PlacementState(val priority: Priority, val status: PlacementStatus, val uptime: Long)

/**
 * The provider fills name, isEager, single and fillOnClose with fixed values (null, false, true,
 * false); only id and state come from live data.
 */
data class PlacementInfo(
    val id: String,
    val name: String?,
    val isEager: Boolean,
    val single: Boolean,
    val fillOnClose: Boolean,
    val state: PlacementState?,
)

/** One loader as the inspector shows it. */
data class ConfigInfo(
    val type: LoaderName,
    val cacheState: CacheState?,
    val minCache: Int,
    val maxCache: Int,
    val parallelism: Int,
    val retry: RetryInfo,
    val iafRules: List<IafRule>?,
    val placements: List<PlacementInfo>,
    val cacheCount: Int,
    val cachedItems: List<CachedAd>,
    val metrics: LoaderMetrics?,
)

/** Reads the live loaders for the inspector and acts on their caches. */
class AdRepositoryInspectorDataProvider {
    private fun loaders(): Map<AdType, LoaderWrapper> = CoreDependencies.sdkInitializer.value.loaders()

    /**
     * Loaders are keyed by ad type, so a LoaderName is looked up through its adType.
     */
    private fun loader(type: LoaderName): LoaderWrapper? = loaders()[type.adType]

    /**
     * The same listener is added to every loader present now; loaders created later are not
     * subscribed.
     */
    fun subscribeToCacheServices(listener: CacheServicesListener) = loaders().values.forEach { it.addCacheListener(listener) }

    fun unsubscribeFromCacheServices(listener: CacheServicesListener) = loaders().values.forEach { it.removeCacheListener(listener) }

    fun getConfigurations(): List<ConfigInfo> {
        // Until the SDK has a config, the inspector gets an empty list.
        val config = CoreDependencies.sdkInitializer.value.config ?: return emptyList()
        // Taken once, so every placement's uptime uses the same instant: now minus
        // sinceRealtimeMs, e.g. 12_000 minus 9_500 gives 2_500 ms in the current status.
        val now = SystemClock.elapsedRealtime()
        // Cards follow the AdType declaration order rather than the map's iteration order.
        return loaders().entries.sortedBy { it.key.ordinal }.map { (type, loader) ->
            val cache = loader.cache.sortedByDescending { it.ecpm }
            ConfigInfo(
                loader.options.name, null, loader.config.minCache, loader.config.maxCache, loader.config.parallelism,
                RetryInfo(loader.config.retryInitialDelayMillis, loader.config.retryBase, loader.config.retryLimit), null,
                config.placements.filter { it.adType == type }.map { p ->
                    val state = loader.placementStates[p.id]
                    // Placements without a state entry in the loader get a null state.
                    PlacementInfo(p.id, null, false, true, false, state?.let { PlacementState(it.priority, it.status, now - it.sinceRealtimeMs) })
                },
                cache.size, cache, loader.metrics,
            )
        }
    }

    fun showAd(activity: Activity, type: LoaderName) {
        // The best ad is shown through the public format API by its placement id, so it goes
        // through the same pop, listener and event path as a show from the app. Other ad types are
        // ignored.
        val ad = loader(type)?.cache?.maxByOrNull { it.ecpm } ?: return
        when (type.adType) {
            AdType.INTERSTITIAL -> XMediatorAds.interstitial.show(activity, ad.placementId)
            AdType.REWARDED -> XMediatorAds.rewarded.show(activity, ad.placementId)
            AdType.APP_OPEN -> XMediatorAds.appOpen.show(activity, ad.placementId)
            else -> Unit
        }
    }

    /** Drops the best cached ad of the loader. */
    fun popCache(type: LoaderName) {
        val loader = loader(type) ?: return
        val best = loader.cache.maxByOrNull { it.ecpm } ?: return
        // pop works by placement id, so it removes whatever the loader pops for the best ad's
        // placement. The popped adapter is then destroyed.
        loader.pop(best.placementId)?.let { LoaderWrapper.destroy(it.adapter) }
    }

    /** Gives the cached ad at [index] (best first) another eCPM. */
    fun overrideAdEcpm(type: LoaderName, cpm: Float, index: Int) {
        // Index 0 is the best ad. A missing loader or an out-of-range index changes nothing;
        // otherwise the Float becomes the ad's ecpmOverride as a Double.
        loader(type)?.cache?.sortedByDescending { it.ecpm }?.getOrNull(index)?.ecpmOverride = cpm.toDouble()
    }
}

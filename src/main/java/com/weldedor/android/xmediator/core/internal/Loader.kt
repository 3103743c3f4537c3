/*
 * Per-ad-type loading and caching. A placement's waterfall runs entry by entry: the network named
 * by the entry builds an adapter, loadAdapter turns the adapter's listener callbacks into a
 * suspending result bounded by the loader's timeout, and each outcome is added to the LoadResult.
 * The first fill returns the adapter. A caller then puts it in the cache with cacheAd and later
 * takes it out with pop, and network expiry also removes it. The cache list, the metrics and the
 * per-placement states each have their own guard, so loads, pops and expiries may come from
 * different threads.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** Names a loader: one per ad type. */
sealed interface LoaderName {
    val adType: AdType
}

enum class ShowableAdType(override val adType: AdType) : LoaderName {
    INTERSTITIAL(AdType.INTERSTITIAL), REWARDED(AdType.REWARDED), APP_OPEN(AdType.APP_OPEN)
}

enum class InlineAdType(override val adType: AdType) : LoaderName {
    BANNER(AdType.BANNER), NATIVE(AdType.NATIVE)
}

/**
 * An AdType found in neither enum makes first() throw NoSuchElementException.
 */
fun AdType.loaderName(): LoaderName =
    ShowableAdType.values().firstOrNull { it.adType == this } ?: InlineAdType.values().first { it.adType == this }

/** The initialised networks of the config, and the context adapters are created with. */
class NetworkRegistry(val application: Application, var activity: WeakReference<Activity?>) {
    /**
     * Keyed by the network name used in the config. Adding the same name twice keeps the later
     * network.
     */
    private val networks = java.util.concurrent.ConcurrentHashMap<String, MediationNetwork>()

    fun add(name: String, network: MediationNetwork) {
        networks[name] = network
    }

    fun get(name: String): MediationNetwork? = networks[name]

    fun all(): Collection<MediationNetwork> = networks.values
}

/** The waterfall order: highest expected eCPM first, config order among equals. */
class DefaultLoadPolicy {
    /**
     * Example: entries A 2.0, B 5.0 and C 2.0 are tried in the order B, A, C.
     */
    fun order(waterfall: List<AdNetworkConfig>): List<AdNetworkConfig> = waterfall.sortedByDescending { it.ecpm }
}

class LoaderOptions(val name: LoaderName, val networks: NetworkRegistry)

object LogUtil {
    @JvmStatic
    fun log(tag: String, message: () -> String) = XMediatorLogger.debug(Category(tag), message)
}

/** A loaded ad waiting in a loader's cache. */
class CachedAd(val placementId: String, val adapter: Any, val loadResult: LoadResult, val cachedAtMs: Long) {
    /** Set from the debugging suite to try another value. */
    @Volatile
    var ecpmOverride: Double? = null
    /**
     * Falls back from the override to the filled entry's configured eCPM, then to 0.0.
     * CacheStateProviderImpl sorts cache eCPMs by this value.
     */
    val ecpm: Double get() = ecpmOverride ?: loadResult.lastSuccessful()?.config?.ecpm ?: 0.0
}

/**
 * Called on whatever thread adds, pops or expires the ad: onAdded from cacheAd, onRemoved from pop
 * and onExpired from the expiration listener.
 */
interface CacheServicesListener {
    fun onAdded(ad: CachedAd)
    fun onRemoved(ad: CachedAd)
    fun onExpired(ad: CachedAd)
}

/**
 * A loader of one ad type: runs a placement's waterfall in the policy's order, one network after
 * the other until one fills, and keeps the loaded ads in its cache until shown or expired.
 */
class LoaderWrapper(
    val policy: DefaultLoadPolicy,
    val config: LoaderConfig,
    val options: LoaderOptions,
    private val log: (String) -> Unit,
) {
    /**
     * Guarded by synchronized(cached). The cache getter hands out a copy, so callers can iterate
     * it while loads change the list.
     */
    private val cached = mutableListOf<CachedAd>()
    /**
     * A copy-on-write set, so listeners can be added or removed while an event is being delivered.
     * Adding the same listener twice has no effect.
     */
    private val cacheListeners = CopyOnWriteArraySet<CacheServicesListener>()

    val cache: List<CachedAd> get() = synchronized(cached) { cached.toList() }

    @Volatile
    var metrics = LoaderMetrics()
        private set
    val placementStates = java.util.concurrent.ConcurrentHashMap<String, PlacementLoadState>()

    /**
     * The whole metrics object is replaced under the lock, so concurrent loads and expiries do not
     * lose increments.
     */
    private fun count(change: (LoaderMetrics) -> LoaderMetrics) = synchronized(this) { metrics = change(metrics) }

    private fun state(placementId: String, priority: Priority, status: PlacementStatus) {
        placementStates[placementId] = PlacementLoadState(priority, status, android.os.SystemClock.elapsedRealtime())
    }

    fun addCacheListener(listener: CacheServicesListener) = cacheListeners.add(listener)

    fun removeCacheListener(listener: CacheServicesListener) = cacheListeners.remove(listener)

    /** Loads the placement; on success the result's last entry is the filled one and the adapter is returned. */
    suspend fun load(placement: PlacementInfo, size: BannerSize? = null): Pair<LoadResult, Any?> {
        // One lifecycle id covers every entry of this call. Each result() builds a fresh request
        // id and uses the placement id as waterfallId.
        val lifecycleId = UUID.randomUUID().toString()
        val results = mutableListOf<NetworkResult>()
        fun result() = LoadResult(UUID.randomUUID().toString(), placement.id, lifecycleId, placement.id, results.toList(), placement)
        count { it.copy(requests = it.requests + 1) }
        // The last priority is kept while loading, or NONE on a placement's first load.
        state(placement.id, placementStates[placement.id]?.priority ?: Priority.NONE, PlacementStatus.LOADING)
        for (entry in policy.order(placement.waterfall)) {
            val loadId = UUID.randomUUID().toString()
            val start = System.currentTimeMillis()
            log("Loading ${placement.id} from ${entry.network}")
            // The wait is cut off by timeoutMillis, and a timeout becomes
            // AdapterLoadError.Timeout. Any adapter that failed is destroyed before the next
            // entry, and a success pairs the adapter with its load info.
            val outcome = when (val created = create(entry, size)) {
                is Either.Error -> created
                is Either.Success -> (withTimeoutOrNull(config.timeoutMillis) { loadAdapter(created.value) } ?: error(AdapterLoadError.Timeout))
                    .also { if (it is Either.Error) destroy(created.value) }
                    .let { if (it is Either.Success) success(created.value to it.value) else it as Either.Error }
            }
            // The elapsed time covers both adapter creation and the wait for the load.
            val elapsed = System.currentTimeMillis() - start
            when (outcome) {
                is Either.Error -> {
                    log("${entry.network} failed: ${outcome.error.message}")
                    results += FailedLoadInfo(entry, loadId, AdapterLoadErrorMapper.toNetworkError(outcome.error), elapsed)
                }
                is Either.Success -> {
                    val (adapter, info) = outcome.value
                    results += AdNetworkLoadInfo(
                        entry, loadId, info.subNetwork, info.creativeId,
                        SessionDataMapper.mapSessionDataOrEmpty(info, entry.sessionExtras, entry.sessionDefaults), start, elapsed,
                    )
                    count { it.copy(fills = it.fills + 1) }
                    state(placement.id, Priority.NORMAL, PlacementStatus.IDLE)
                    // Returns at the first fill, so entries after it are never tried.
                    return result() to adapter
                }
            }
        }
        count { it.copy(noFills = it.noFills + 1) }
        // Only failures reach here, so the cast holds. An empty waterfall also counts as NO_FILL,
        // because all() on an empty list is true.
        val noFill = results.all { (it as FailedLoadInfo).networkError.type == "NoFill" }
        state(placement.id, if (noFill) Priority.NO_FILL else Priority.FAILED, PlacementStatus.IDLE)
        return result() to null
    }

    /** Puts a loaded ad in the cache; an expirable ad leaves it when the network expires it. */
    fun cacheAd(result: LoadResult, adapter: Any): CachedAd {
        val ad = CachedAd(result.placementId, adapter, result, System.currentTimeMillis())
        synchronized(cached) { cached += ad }
        (adapter as? Expirable)?.expirationListener = com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener {
            // remove succeeds only once, so an expiry after pop, or a second expiry, changes
            // nothing.
            if (remove(ad)) {
                log("Cached ad of ${ad.placementId} expired")
                destroy(adapter)
                count { it.copy(expired = it.expired + 1) }
                cacheListeners.forEach { it.onExpired(ad) }
            }
        }
        cacheListeners.forEach { it.onAdded(ad) }
        return ad
    }

    /**
     * Gives the placement's earliest cached ad, not its highest eCPM.
     */
    fun peek(placementId: String): CachedAd? = synchronized(cached) { cached.firstOrNull { it.placementId == placementId } }

    /** Takes the placement's cached ad out of the cache, to show it. */
    fun pop(placementId: String): CachedAd? = peek(placementId)?.takeIf { remove(it) }?.also { ad ->
        (ad.adapter as? Expirable)?.expirationListener = null
        count { it.copy(popped = it.popped + 1) }
        cacheListeners.forEach { it.onRemoved(ad) }
    }

    /**
     * CachedAd keeps reference equality, so only this exact ad is removed.
     */
    private fun remove(ad: CachedAd): Boolean = synchronized(cached) { cached.remove(ad) }

    private suspend fun create(entry: AdNetworkConfig, size: BannerSize?): Either<AdapterLoadError, Any> {
        // A network whose init failed is missing from the registry, and its entry is recorded as
        // an Initialization failure.
        val network = options.networks.get(entry.network) ?: return error(AdapterLoadError.Initialization)
        val app = options.networks.application
        val activity = options.networks.activity
        return when (options.name.adType) {
            AdType.INTERSTITIAL -> network.createInterstitialAdapter(entry.params, app, activity)
            AdType.REWARDED -> network.createRewardedAdapter(entry.params, app, activity)
            AdType.APP_OPEN -> network.createAppOpenAdapter(entry.params, app, activity)
            // Banners default to BannerSize.Phone when the caller gives no size.
            AdType.BANNER -> network.createBannerAdapter(size ?: BannerSize.Phone, entry.params, app, activity)
            AdType.NATIVE -> network.createNativeAdapter(entry.params, app, activity)
        }
    }

    /**
     * The isActive checks drop a callback that arrives after the timeout or a cancellation, and
     * any second callback. An adapter of none of these types never gets a listener, so only the
     * timeout ends its wait.
     */
    private suspend fun loadAdapter(adapter: Any): Either<AdapterLoadError, AdapterLoadInfo> = suspendCancellableCoroutine { cont ->
        val listener = object : LoadableListener {
            override fun onLoaded(info: AdapterLoadInfo) {
                if (cont.isActive) cont.resume(success(info))
            }

            override fun onFailedToLoad(cause: AdapterLoadError) {
                if (cont.isActive) cont.resume(error(cause))
            }
        }
        when (adapter) {
            is InterstitialAdapter -> adapter.also { it.loadListener = listener }.onLoad()
            is BannerAdapter -> adapter.also { it.loadListener = listener }.load()
            is NativeAdapter -> adapter.also { it.loadListener = listener }.load()
        }
    }

    companion object {
        /**
         * Any other adapter type is left as it is.
         */
        fun destroy(adapter: Any) = when (adapter) {
            is InterstitialAdapter -> adapter.onDestroy()
            is BannerAdapter -> adapter.destroy()
            is NativeAdapter -> adapter.destroy()
            else -> Unit
        }
    }
}

/** Creates the listeners that follow a banner after its first load. */
class ListenerFactory

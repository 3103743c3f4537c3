/*
 * Types for the outcome of one placement load. Each waterfall entry yields a success or a failure,
 * and these are listed in the order the entries were tried. LoadResultMapper converts that list
 * into the public LoadResult entry by entry. SessionDataMapper builds a success's session data.
 * NetworkStateStore keeps the latest result per placement. PlacementInfoRepository looks
 * placements up in whatever config its supplier returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.NetworkError
import com.drabenex.xmediator.core.api.entities.LoadResult as PublicLoadResult

/** What one waterfall entry gave. */
sealed class NetworkResult(@JvmField val config: AdNetworkConfig, @JvmField val loadId: String)

/**
 * LoaderWrapper passes the wall-clock time the entry started as loadTime, and the milliseconds it
 * took as elapsedTime.
 */
class AdNetworkLoadInfo(
    config: AdNetworkConfig,
    loadId: String,
    val subNetwork: String?,
    val creativeId: String?,
    val sessionData: Map<String, Any?>,
    @JvmField val loadTime: Long,
    @JvmField val elapsedTime: Long,
) : NetworkResult(config, loadId) {
    val mediation: Mediation get() = config.mediation

    fun adNetworkName(): String = config.network
}

class FailedLoadInfo @JvmOverloads constructor(
    config: AdNetworkConfig,
    loadId: String,
    val networkError: NetworkError,
    val elapsedTime: Long = 0,
) : NetworkResult(config, loadId)

/** One load request of a placement: its ids and what each waterfall entry gave, in order. */
data class LoadResult(
    val requestId: String,
    val placementId: String,
    val lifecycleId: String,
    val waterfallId: String,
    val results: List<NetworkResult>,
    val placementInfo: PlacementInfo?,
) {
    /**
     * LoaderWrapper stops at the first fill, so the one success is also the last entry. A result
     * with only failures gives null.
     */
    fun lastSuccessful(): AdNetworkLoadInfo? = results.lastOrNull { it is AdNetworkLoadInfo } as AdNetworkLoadInfo?

    fun adNetworkLoadInfo(): AdNetworkLoadInfo? = lastSuccessful()

    /**
     * Keeps placementId, lifecycleId and waterfallId, so a reloaded result stays tied to the same
     * lifecycle.
     */
    companion object {
        /** A copy with a new request id, results and placement; the other fields stay. */
        @JvmStatic
        fun copy(result: LoadResult, requestId: String, results: List<NetworkResult>, placementInfo: PlacementInfo?): LoadResult =
            result.copy(requestId = requestId, results = results, placementInfo = placementInfo)
    }
}

object LoadResultMapper {
    @JvmStatic
    fun map(result: LoadResult): PublicLoadResult = PublicLoadResult(
        result.placementId,
        result.waterfallId,
        result.lifecycleId,
        result.results.map { r ->
            val info = InstanceInformation(r.config.instanceId, r.config.network, r.config.network, r.config.ecpm)
            // NetworkResult is sealed with these two subclasses, so this when covers every entry
            // without an else.
            when (r) {
                is AdNetworkLoadInfo -> InstanceResult.Success(info, r.elapsedTime, r.config.network, r.config.mediation.name, r.config.ecpm)
                is FailedLoadInfo -> InstanceResult.Failure(info, r.elapsedTime, r.config.network, r.config.mediation.name, r.networkError.type)
            }
        },
    )
}

/**
 * Example: defaults {a=1, b=2}, extras {b=3, c=4} and listed keys [b] give {a=1, b=3}. The key c
 * is dropped because it is not listed, and a null list keeps only the defaults.
 */
object SessionDataMapper {
    /** The defaults, overridden by the load info's extras whose keys the config lists. */
    @JvmStatic
    fun mapSessionDataOrEmpty(info: AdapterLoadInfo, extras: List<String>?, defaults: Map<String, Any?>?): Map<String, Any?> =
        (defaults ?: emptyMap()) + info.extras.filterKeys { extras?.contains(it) == true }
}

/** The latest load result of each placement. */
class NetworkStateStore {
    private val states = java.util.concurrent.ConcurrentHashMap<String, LoadResult>()

    fun store(result: LoadResult) {
        // Keyed by placement id, so each new result replaces the last one.
        states[result.placementId] = result
    }

    fun latest(placementId: String): LoadResult? = states[placementId]
}

/** The config's placements. */
class PlacementInfoRepository(private val config: () -> MediationConfig?) {
    /**
     * The supplier is called on every lookup, so results are null until a config exists and follow
     * the current config after that.
     */
    fun find(placementId: String): PlacementInfo? = config()?.placement(placementId)
}

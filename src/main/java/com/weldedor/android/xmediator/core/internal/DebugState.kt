package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import org.json.JSONObject

enum class PlacementStatus { LAZY, IDLE, LOADING, WAITING }

/** How a placement's last load went. */
enum class Priority { NORMAL, HIGH, NO_FILL, FAILED, NONE }

/** A placement's load state since [sinceRealtimeMs]. */
data class PlacementLoadState(val priority: Priority, val status: PlacementStatus, val sinceRealtimeMs: Long)

/** What a loader counted since the SDK started. */
data class LoaderMetrics(val requests: Int = 0, val fills: Int = 0, val noFills: Int = 0, val expired: Int = 0, val popped: Int = 0)

/** A loader's cache: the eCPMs of the cached ads, best first. */
data class CacheState(val count: Int, val ecpms: List<Double>)

interface AppUptimeProvider

class AppUptime(val realtimeMs: Long, val uptimeMs: Long)

/** Time since the process started: in total (realtime) and while awake (uptime). */
class AppUptimeProviderImpl : AppUptimeProvider {
    fun current(): AppUptime = AppUptime(SystemClock.elapsedRealtime() - START_REALTIME, SystemClock.uptimeMillis() - START_UPTIME)

    companion object {
        val START_WALL_MS = System.currentTimeMillis()
        private val START_REALTIME = SystemClock.elapsedRealtime()
        private val START_UPTIME = SystemClock.uptimeMillis()

        fun session(): SessionUptime = AppUptimeProviderImpl().current().let { SessionUptime(START_WALL_MS, START_WALL_MS, it.realtimeMs, it.uptimeMs) }
    }
}

data class SessionUptime(val appStartTimeMs: Long, val sessionIdMs: Long, val realtimeMs: Long, val uptimeMs: Long)

class CacheSnapshot(val cacheStates: Map<LoaderName, CacheState>, val realtimeMs: Long, val uptimeMs: Long)

interface CacheStateProvider

/** The loaders' caches now, with the time since the SDK started; null before init. */
class CacheStateProviderImpl : CacheStateProvider {
    fun snapshot(): CacheSnapshot? {
        val initializer = CoreDependencies.sdkInitializer.value
        val started = initializer.startedAt ?: return null
        val states = initializer.loaders().values.associate { loader ->
            loader.options.name to loader.cache.map { it.ecpm }.sortedDescending().let { CacheState(it.size, it) }
        }
        val now = AppUptimeProviderImpl().current()
        return CacheSnapshot(states, now.realtimeMs - started.realtimeMs, now.uptimeMs - started.uptimeMs)
    }
}

interface MetricsSummaryFormatter

class MetricsSummaryFormatterImpl : MetricsSummaryFormatter {
    /** A loader's cache and counters as JSON, for sharing. */
    fun summaryJson(type: LoaderName, cacheState: CacheState, realtimeMs: Long, uptimeMs: Long, session: AppUptime, offsetMs: Long): String? {
        val metrics = CoreDependencies.sdkInitializer.value.loader(type.adType)?.metrics ?: return null
        return JSONObject()
            .put("loader", LoaderNameFormatter.format(type))
            .put("cache_count", cacheState.count)
            .put("cache_ecpms", org.json.JSONArray(cacheState.ecpms))
            .put("sdk_realtime_ms", realtimeMs + offsetMs)
            .put("sdk_uptime_ms", uptimeMs + offsetMs)
            .put("session_realtime_ms", session.realtimeMs)
            .put("requests", metrics.requests)
            .put("fills", metrics.fills)
            .put("no_fills", metrics.noFills)
            .put("expired", metrics.expired)
            .put("popped", metrics.popped)
            .toString()
    }
}

object LoaderNameFormatter {
    /** REWARDED becomes "Rewarded", APP_OPEN "App open". */
    fun format(name: LoaderName): String = name.toString().lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}

fun adTypeTitle(name: LoaderName): String = LoaderNameFormatter.format(name)

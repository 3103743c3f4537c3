package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation

import android.app.Activity

import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProvider
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.SessionUptimeInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.UptimeInfo
import com.weldedor.android.xmediator.core.internal.AppUptimeProvider
import com.weldedor.android.xmediator.core.internal.AppUptimeProviderImpl
import com.weldedor.android.xmediator.core.internal.CacheServicesListener
import com.weldedor.android.xmediator.core.internal.CacheStateProvider
import com.weldedor.android.xmediator.core.internal.CacheStateProviderImpl
import com.weldedor.android.xmediator.core.internal.CachedAd
import com.weldedor.android.xmediator.core.internal.LoaderName
import com.weldedor.android.xmediator.core.internal.MetricsSummaryFormatter
import com.weldedor.android.xmediator.core.internal.MetricsSummaryFormatterImpl
import com.weldedor.android.xmediator.core.internal.SessionUptime

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class AdRepositoryInspectorViewModel(
    private val dataProvider: AdRepositoryInspectorDataProvider,
    private val scope: CoroutineScope,
    private val cacheStateProvider: CacheStateProvider,
    private val sessionProvider: AppUptimeProvider,
    private val sessionInfoSupplier: () -> SessionUptime,
    private val metricsFormatter: MetricsSummaryFormatter,
) : CacheServicesListener {
    private val _configurations = MutableStateFlow<List<ConfigInfo>>(emptyList())
    val configurations: StateFlow<List<ConfigInfo>> = _configurations

    private val _generalInfo = MutableStateFlow<AdRepositoryGeneralInfo?>(null)
    val generalInfo: StateFlow<AdRepositoryGeneralInfo?> = _generalInfo

    private var subscribed = false

    private var loadDataJob: Job? = null
    private var autoRefreshJob: Job? = null

    /**
     * Cancels any existing [loadDataJob] and starts a new one that populates [configurations]
     * and [generalInfo] with current data from the data provider and cache state, then
     * subscribes to cache services if not subscribed yet.
     */
    fun loadData() {
        loadDataJob?.cancel()
        loadDataJob = scope.launch {
            refreshData()
            // Subscribing only after the first refresh means listener callbacks never arrive
            // before the flows hold data. If the job is cancelled before this point, the flag
            // stays false and the next loadData subscribes.
            if (!subscribed) {
                dataProvider.subscribeToCacheServices(this@AdRepositoryInspectorViewModel)
                subscribed = true
            }
        }
    }

    private suspend fun refreshData() {
        // The cast requires a CacheStateProviderImpl; any other implementation throws
        // ClassCastException. A null snapshot gives every config a null cache state and a null
        // loaded uptime.
        val snapshot = (cacheStateProvider as CacheStateProviderImpl).snapshot()
        val configs = dataProvider.getConfigurations()

        // A config whose type has no entry in the snapshot gets a null cache state rather than
        // being dropped.
        _configurations.value = configs.map { config ->
            val cacheState = snapshot?.cacheStates?.get(config.type)
            config.copy(cacheState = cacheState)
        }

        val sessionUptimeInfo = sessionInfoSupplier()
        val currentSession = (sessionProvider as AppUptimeProviderImpl).current()
        // Loaded uptime is taken when the snapshot was recorded, while current uptime is read now,
        // so the two can differ.
        val loadedUptimeInfo = snapshot?.let { UptimeInfo(it.realtimeMs, it.uptimeMs) }
        val currentUptimeInfo = UptimeInfo(currentSession.realtimeMs, currentSession.uptimeMs)
        val sessionUptimeInfoUi = SessionUptimeInfo(
            sessionUptimeInfo.appStartTimeMs,
            sessionUptimeInfo.sessionIdMs,
            UptimeInfo(
                sessionUptimeInfo.realtimeMs,
                sessionUptimeInfo.uptimeMs,
            ),
        )

        _generalInfo.value = AdRepositoryGeneralInfo(
            loadedUptimeInfo,
            currentUptimeInfo,
            sessionUptimeInfoUi,
        )
    }

    /**
     * Builds the summary JSON for a loader from the current cache snapshot.
     * Returns null if there is no snapshot or no cache state exists for the loader.
     */
    fun metricsSummaryJson(type: LoaderName): String? {
        val snapshot = (cacheStateProvider as CacheStateProviderImpl).snapshot() ?: return null
        val cacheState = snapshot.cacheStates[type] ?: return null
        val session = (sessionProvider as AppUptimeProviderImpl).current()
        return (metricsFormatter as MetricsSummaryFormatterImpl).summaryJson(
            type,
            cacheState,
            snapshot.realtimeMs,
            snapshot.uptimeMs,
            session,
            0L,
        )
    }

    /**
     * Starts a periodic refresh loop, unless one is already running, that calls [refreshData]
     * every [AUTO_REFRESH_INTERVAL_MILLIS]. The loop runs in the current [scope] and can be
     * stopped via [onCleared].
     */
    fun startAutoRefresh() {
        // Only one loop runs at a time; repeated calls while it is active do nothing.
        if (autoRefreshJob?.isActive == true) return
        autoRefreshJob = scope.launch {
            while (isActive) {
                // The delay comes before the refresh, so the first automatic refresh happens one
                // interval after starting; loadData supplies the initial values.
                delay(AUTO_REFRESH_INTERVAL_MILLIS)
                refreshData()
            }
        }
    }

    override fun onAdded(ad: CachedAd) {
        // Each cache event launches its own untracked refresh, so onCleared does not cancel these.
        scope.launch { refreshData() }
    }

    override fun onRemoved(ad: CachedAd) {
        scope.launch { refreshData() }
    }

    override fun onExpired(ad: CachedAd) {
        scope.launch { refreshData() }
    }

    /**
     * Delegates to the data provider to show an ad from the cache for the given loader type.
     */
    fun showAd(activity: Activity, type: LoaderName) {
        dataProvider.showAd(activity, type)
    }

    /**
     * Delegates to the data provider to pop the cache for the given loader type.
     */
    fun popCache(type: LoaderName) {
        dataProvider.popCache(type)
    }

    /**
     * Delegates to the data provider to override the eCPM of an ad of the given loader type.
     */
    fun overrideAdEcpm(type: LoaderName, cpm: Float, index: Int) {
        dataProvider.overrideAdEcpm(type, cpm, index)
    }

    /**
     * Cancels any in-flight load/auto-refresh jobs and unsubscribes from cache services.
     */
    fun onCleared() {
        loadDataJob?.cancel()
        loadDataJob = null
        autoRefreshJob?.cancel()
        autoRefreshJob = null
        dataProvider.unsubscribeFromCacheServices(this)
        // Resetting the flag lets a later loadData subscribe again.
        subscribed = false
    }

    companion object {
        /**
         * 1000 ms, so the loop refreshes about once per second.
         */
        val AUTO_REFRESH_INTERVAL_MILLIS: Duration = 1000L.milliseconds
    }
}

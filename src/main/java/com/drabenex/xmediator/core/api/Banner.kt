/*
 * Hosts a mediated banner ad inside a FrameLayout. load looks up the banner loader and the
 * placement from the initialised config, then runs the load on the ads coroutine scope. On success
 * it installs the returned BannerAdapter, gives it a NetworkAutorefreshListener for later
 * network-driven loads, and shows its view through refreshBannerByNetwork. load and destroy share
 * loadGeneration: destroy raises it, so a load still in flight destroys its result instead of
 * installing it. Every event goes to the single listener field.
 */
package com.drabenex.xmediator.core.api

import android.content.Context
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.AdListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.weldedor.android.xmediator.core.api.adsScope
import com.weldedor.android.xmediator.core.api.failedResult
import com.weldedor.android.xmediator.core.api.toImpressionData
import com.weldedor.android.xmediator.core.internal.BannerLogTags
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.core.internal.ListenerFactory
import com.weldedor.android.xmediator.core.internal.LoadResult
import com.weldedor.android.xmediator.core.internal.LoadResultMapper
import com.weldedor.android.xmediator.core.internal.NetworkAutorefreshListener
import com.weldedor.android.xmediator.core.internal.PlacementInfoRepository
import kotlinx.coroutines.launch

/** A banner view: add it to a layout, then load it; the loaded ad's view shows inside it. */
class Banner(context: Context, val placementId: String, val size: Size) : FrameLayout(context) {
    var listener: AdListener? = null
    private var adapter: BannerAdapter? = null
    /**
     * The load coroutine reads this and destroy writes it, possibly on different threads, so it is
     * volatile. Only destroy changes it.
     */
    @Volatile
    private var loadGeneration = 0

    sealed class Size {
        object Phone : Size()
        object Tablet : Size()
        object Mrec : Size()
        data class Adaptive(val width: Int, val height: Int, val maxWidth: Int?) : Size()

        /**
         * Adaptive maps to a Custom size from its width and height, and maxWidth is dropped here.
         * For example, Adaptive(360, 60, null) becomes Custom(360, 60).
         */
        internal fun toBannerSize(): BannerSize = when (this) {
            Phone -> BannerSize.Phone
            Tablet -> BannerSize.Tablet
            Mrec -> BannerSize.Mrec
            is Adaptive -> BannerSize.Custom(width, height)
        }
    }

    fun load() {
        val initializer = CoreDependencies.sdkInitializer.value
        val loader = initializer.loader(AdType.BANNER)
        val placement = initializer.config?.placement(placementId)?.takeIf { it.adType == AdType.BANNER }
        // Fails without launching in two cases: the SDK has no banner loader, or the config lacks
        // this placement or lists it under another ad type. The `?: Unit` keeps the return Unit
        // when no listener is set.
        if (loader == null || placement == null) {
            return listener?.onFailedToLoad(LoadError.RequestFailed("Banner placement $placementId not available"), failedResult(placementId)) ?: Unit
        }
        // Captures the generation before launching, so a destroy that runs before the load ends
        // makes the comparison below fail.
        val generation = loadGeneration
        adsScope.launch {
            val (result, loaded) = loader.load(placement, size.toBannerSize())
            // The network state is stored even when the load is then discarded or failed.
            CoreDependencies.networkStateStore.store(result)
            if (generation != loadGeneration) {
                (loaded as? BannerAdapter)?.destroy()
                return@launch
            }
            if (loaded !is BannerAdapter) {
                return@launch listener?.onFailedToLoad(LoadError.NoFill, LoadResultMapper.map(result)) ?: Unit
            }
            // Destroys the adapter shown so far before replacing it, so a second load does not
            // keep the first network ad alive.
            adapter?.destroy()
            adapter = loaded
            // Later loads come from the network's own refresh.
            loaded.loadListener = NetworkAutorefreshListener(
                this@Banner, loaded, result, AdTypeLogger(BannerLogTags.tag), CoreDependencies.networkStateStore,
                PlacementInfoRepository { initializer.config }, ListenerFactory(),
            )
            refreshBannerByNetwork(loaded, result)
        }
    }

    /** Shows the adapter's current view and reports the load. */
    fun refreshBannerByNetwork(adapter: BannerAdapter, result: LoadResult) {
        // Also runs for each network reload through the autorefresh listener, so every reload
        // swaps the shown view and reports onLoaded again.
        removeAllViews()
        adapter.view?.let { addView(it) }
        listener?.onLoaded(LoadResultMapper.map(result))
        val forwarder = object : AdapterShowListener {
            override fun onShowed() {}
            override fun onClicked() = listener?.onClicked(placementId) ?: Unit
            override fun onDismissed() {}
            override fun onFailedToShow(error: AdapterShowError) =
                listener?.onFailedToShow(placementId, ShowError.Failed(error.toString())) ?: Unit

            override fun onNetworkImpression(info: AdapterImpressionInfo) {
                result.toImpressionData()?.let { listener?.onImpression(it) }
            }
        }
        adapter.showListener = forwarder
        // A network that does not report impressions itself gets one synthetic impression at
        // display, with empty info. An aware network fires it later through the forwarder.
        if (!adapter.networkImpressionAware) forwarder.onNetworkImpression(AdapterImpressionInfo())
    }

    fun destroy() {
        loadGeneration++
        adapter?.destroy()
        adapter = null
        removeAllViews()
    }
}

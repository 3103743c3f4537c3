/*
 * Banner and native formats. BannerAds creates banner views and computes an adaptive size,
 * combining a height from the registered network adapters with a standard width-based size.
 * NativeAds loads a placement through the native loader into its cache on the shared adsScope.
 * When shown, it pops the cached ad and renders it into the app's NativeView. onShowed and the
 * impression are reported only after a successful render.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.AdListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.AdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.BannerSizeProvider
import com.weldedor.android.xmediator.core.internal.BannerSizeService
import com.weldedor.android.xmediator.core.internal.BannerSizeSource
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.core.internal.LoadResultMapper
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Creation does no loader or placement check here; the Banner receives the activity, placement and
 * size as given.
 */
class BannerAds internal constructor() {
    fun create(activity: Activity, placementId: String, size: Banner.Size): Banner = Banner(activity, placementId, size)

    /** The adaptive size for the screen or [maxWidth] dp: the networks' height, else the standard one. */
    fun adaptiveSize(context: Context, maxWidth: Int?): Banner.Size {
        // The first registered adapter that returns a height wins. A null registry, or no adapter
        // that resolves a height, yields null.
        val networks = object : BannerSizeProvider {
            override fun resolveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int? =
                CoreDependencies.sdkInitializer.value.registry?.all()?.filterIsInstance<AdapterBannerSizeResolver>()
                    ?.firstNotNullOfOrNull { it.resolveHeight(context, screenWidthDp, maxWidthDp) }
        }
        val standard = BannerSizeSource { max ->
            val metrics = context.resources.displayMetrics
            // Without a max width, the screen width in dp is used, e.g. 1080 px at density 2.625
            // gives 411.
            val width = max ?: (metrics.widthPixels / metrics.density).roundToInt()
            // The height is 90 from a width of 728 upward and 50 below it, e.g. 411 gives 50 and
            // 800 gives 90.
            Banner.Size.Adaptive(width, if (width >= 728) 90 else 50, max)
        }
        // BannerSizeService combines both sources for the requested max width.
        return BannerSizeService(context, networks, standard).resolveSize(maxWidth)
    }
}

/** Native ads: load a placement, then render it into the app's NativeView. */
class NativeAds internal constructor() {
    /**
     * A single listener receives the events of every native placement.
     */
    var listener: AdListener? = null

    fun load(placementId: String) {
        val initializer = CoreDependencies.sdkInitializer.value
        val loader = initializer.loader(AdType.NATIVE)
        // Only the placement is checked. A missing or non-native one fails at once, and an ad
        // already cached does not short-circuit, so every accepted call runs a waterfall.
        val placement = initializer.config?.placement(placementId)?.takeIf { it.adType == AdType.NATIVE }
            ?: return listener?.onFailedToLoad(LoadError.RequestFailed("Native placement $placementId not available"), failedResult(placementId)) ?: Unit
        adsScope.launch {
            val (result, adapter) = loader!!.load(placement)
            // The network state is stored for both outcomes; native loads record no viewer events.
            CoreDependencies.networkStateStore.store(result)
            if (adapter != null) {
                // The ad is cached before onLoaded, so show called from that callback finds it.
                loader.cacheAd(result, adapter)
                listener?.onLoaded(LoadResultMapper.map(result))
            } else {
                listener?.onFailedToLoad(LoadError.NoFill, LoadResultMapper.map(result))
            }
        }
    }

    /**
     * Here, ready only means an ad is cached; the adapter itself is not asked, unlike the
     * full-screen formats.
     */
    fun isReady(placementId: String): Boolean =
        CoreDependencies.sdkInitializer.value.loader(AdType.NATIVE)?.peek(placementId) != null

    fun show(nativeView: NativeView, placementId: String) {
        // The ad is popped before rendering, so it is out of the cache even if the render fails.
        val ad = CoreDependencies.sdkInitializer.value.loader(AdType.NATIVE)?.pop(placementId)
            ?: return listener?.onFailedToShow(placementId, ShowError.NotReady) ?: Unit
        adsScope.launch {
            // Rendering runs in a main-thread coroutine; every ad the native loader caches is
            // treated as a NativeAdapter.
            when (val rendered = (ad.adapter as NativeAdapter).render(nativeView, placementId)) {
                is Either.Error -> listener?.onFailedToShow(placementId, ShowError.Failed(rendered.error.toString()))
                is Either.Success -> {
                    listener?.onShowed(placementId)
                    // The impression follows onShowed at once and uses the same eCPM-based data as
                    // the full-screen formats.
                    ad.loadResult.toImpressionData()?.let { listener?.onImpression(it) }
                }
            }
        }
    }
}

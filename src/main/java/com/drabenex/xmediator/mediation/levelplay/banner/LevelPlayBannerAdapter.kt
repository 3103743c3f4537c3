/*
 * Adapts a LevelPlay banner ad view to the mediation BannerAdapter contract. load builds the view
 * from the banner size and load params, passes the inner Listener through an ad-quality monitor,
 * installs the result on the view and starts the request. Load and show callbacks are forwarded to
 * loadListener and showListener. Impressions reach showListener in one of two ways:
 * LevelPlayBannerHandler calls onAdImpression after registration by auction id, or, when the
 * toggle is on, a per-view ImpressionDataListener fires. Ad-quality blocks are reported through
 * the expiration wrapper, and destroy unregisters from the handler and releases the view.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Application
import android.view.View

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.LevelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * One instance covers one banner load, since load creates a new view, monitor and listener wrapper
 * each time it runs and overwrites the previous references.
 */
internal class LevelPlayBannerAdapter(
    private val application: Application,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams,
) : BannerAdapter, Expirable {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware = true
    /**
     * Holds the same LevelPlayBannerAdView as bannerView once load succeeds in creating it, and
     * stays null when the ad size cannot be resolved.
     */
    override var view: View? = null
    /**
     * This typed reference is the one destroy uses and clears.
     */
    private var bannerView: LevelPlayBannerAdView? = null

    /**
     * Expirations go through this wrapper instead of straight to the delegate; the public
     * expirationListener property only reads and writes its delegate, so the delegate can be
     * swapped at any time.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }

    /**
     * A single instance serves as both the banner view listener and the ad-quality monitor
     * listener.
     */
    private val listener = Listener()
    /**
     * Stores what monitor.start returns; this wrapper, not listener itself, is installed on the
     * view, so banner callbacks pass through the monitor first.
     */
    private var listenerWrapper: LevelPlayBannerAdViewListener? = null
    private var monitor: AdQualityAdMonitor? = null

    /**
     * Holds the impression listener while the view uses it; it is only assigned when
     * useAdFormatImpressionCallback is on.
     */
    private var impressionDataListener: LevelPlayImpressionDataListener? = null

    override fun load() {
        XMediatorLogger.debug(Category.LevelPlay) { "~Banner load" }

        val adSize = bannerSize.toLevelPlayAdSize(application)
        // Without a LevelPlay size no view is created and the failure is reported synchronously,
        // so loadListener must already be set when load is called.
        if (adSize == null) {
            XMediatorLogger.warning(Category.LevelPlay) { "Failed to retrieve adSize, probably due to adaptive." }
            loadListener?.onFailedToLoad(AdapterLoadError.InvalidConfiguration)
            return
        }
        val adView = LevelPlayBannerAdView(
            application,
            loadParams.adUnitId,
            buildConfig(adSize),
        )
        // APS network data for the slot is set before loadAd so it is in place when the request
        // starts.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // Autorefresh is explicitly resumed or paused on every new view, following
        // enableAutorefresh, before the ad is loaded.
        if (loadParams.enableAutorefresh) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner - Resume autorefresh" }
            adView.resumeAutoRefresh()
        } else {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner - Pause autorefresh" }
            adView.pauseAutoRefresh()
        }
        // The monitor is built from this view, so ad-quality tracking is tied to this specific
        // banner instance.
        monitor = AdQualityServiceProvider.service.monitor(adView.toAdQualityAdInfo())
        listenerWrapper = monitor?.start(listener, listener) as LevelPlayBannerAdViewListener
        // The wrapper is installed before loadAd so that no load callback can be missed.
        adView.setBannerListener(listenerWrapper)
        // Does nothing unless useAdFormatImpressionCallback is on.
        adView.setImpressionDataListener()
        this.bannerView = adView
        this.view = adView
        adView.loadAd()
    }

    /**
     * The bid floor and placement name are applied only when the load params carry them; otherwise
     * the builder keeps its own defaults.
     */
    private fun buildConfig(adSize: LevelPlayAdSize): LevelPlayBannerAdView.Config {
        val builder = LevelPlayBannerAdView.Config.Builder()
            .setAdSize(adSize)
            .apply {
                loadParams.priceFloor?.let { setBidFloor(it) }
                loadParams.adSpace?.let { setPlacementName(it) }
            }
        return builder.build()
    }

    /**
     * Tags the view as a BANNER served through LEVELPLAY mediation for the ad-quality service.
     */
    private fun LevelPlayBannerAdView.toAdQualityAdInfo(): AdQualityAdInfo =
        AdQualityAdInfo(this, loadParams.adUnitId, AdType.BANNER, AdQualityMediation.LEVELPLAY)

    override fun destroy() {
        XMediatorLogger.debug(Category.LevelPlay) { "~Banner destroy" }
        // Unregistering first stops handler-routed impressions from reaching this adapter while it
        // is being torn down.
        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy()
        // Detaching mirrors the attach condition in setImpressionDataListener, so the listener is
        // only cleared when it could have been set.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            impressionDataListener = null
            bannerView?.setImpressionDataListener(null)
        }
        bannerView = null
    }

    /**
     * Entry point for impressions matched by auction id after onAdLoaded registered this adapter
     * with LevelPlayBannerHandler.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.LevelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun LevelPlayBannerAdView.setImpressionDataListener() {
        if (!LevelPlayToggles.useAdFormatImpressionCallback) return

        impressionDataListener = ImpressionDataListener().also { setImpressionDataListener(it) }
    }

    private inner class Listener :
        LevelPlayBannerAdViewListener,
        AdQualityAdMonitorListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // An ad reported as loaded but judged invalid becomes a load failure with code 100301
            // and "invalid_ad", and it is not registered for impressions.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.LevelPlay) { "~Banner onAdLoaded but ad is invalid. LoadInfo ${loadParams.toString()} - AdInfo $adInfo" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, "invalid_ad"))
            } else {
                XMediatorLogger.info(Category.LevelPlay) { "~Banner onAdLoaded: $adInfo" }
                // Registration happens before onLoaded so impressions for this auction id can
                // reach onAdImpression once the ad is live.
                LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        subNetwork = adInfo.adNetwork,
                        extras = adInfo.getEcpm().toExtrasMap()
                    )
                )
            }
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.LevelPlay) { "~Banner onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        /**
         * A collapse is reported as a dismissal, pairing with onAdExpanded, which reports a show.
         */
        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        /**
         * Keeps the interface's default handling for a block that comes without blocked info.
         */
        override fun onAdBlocked(info: AdQualityAdInfo) {
            super<AdQualityAdMonitorListener>.onAdBlocked(info)
        }

        override fun onAdDisplayFailed(
            adInfo: LevelPlayAdInfo,
            error: LevelPlayAdError
        ) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        /**
         * Only logs; showing is signalled through onAdExpanded.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.LevelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            XMediatorLogger.info(Category.LevelPlay) { "~Banner onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
            // A blocked ad is reported as an expiration built from the blocked info, passed
            // through the wrapper.
            replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
        }
    }

    /**
     * Only attached when useAdFormatImpressionCallback is on, and it forwards impressions the same
     * way onAdImpression does.
     */
    private inner class ImpressionDataListener :
        LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            XMediatorLogger.info(Category.LevelPlay) { "~Banner onAdImpression: $impressionData" }
            showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
        }
    }
}

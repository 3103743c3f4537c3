/*
 * Loads an ironSource bidding banner for one instance and bid payload, and exposes the loaded view
 * to the mediation layer. load() builds a request from the activity and the mapped size, then
 * hands it to BannerAdLoader along with a single inner listener. That listener receives the load
 * outcome and then registers itself on the returned banner view to forward clicks and impressions.
 * The loaded view is kept in both bannerView and view, and destroy() detaches the listener and
 * clears both.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

class IronSourceBannerBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity?>,
    private val instanceId: String,
    private val payload: String,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    private var bannerView: BannerAdView? = null
    private val listener: Listener = Listener()

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "Banner bidding adapter load() called" }
        val activity = activityWeakReference.get()
        // If the activity has been garbage collected, the load fails at once with a null code and
        // a fixed message, and no request is sent.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
            return
        }
        BannerAdLoader.loadAd(
            BannerAdRequest.Builder(activity, instanceId, payload, bannerSize.toAdSize()).build(),
            listener
        )
    }

    override fun destroy() {
        // Detaching the listener first stops any later click or shown callback from reaching
        // showListener after destroy.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Maps Mrec, Phone and Tablet to medium rectangle, banner and leaderboard. Any other size
     * falls back to the standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize {
        return when (this) {
            BannerSize.Mrec -> AdSize.mediumRectangle()
            BannerSize.Phone -> AdSize.banner()
            BannerSize.Tablet -> AdSize.leaderboard()
            else -> {
                AdSize.banner()
            }
        }
    }

    /**
     * One instance serves as both the loader callback and the view callback, so load results and
     * show events update the same adapter state.
     */
    private inner class Listener : BannerAdLoaderListener, BannerAdViewListener {

        override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoaded: ${bannerAdView.adInfo}" }
            bannerAdView.also {
                // The listener and view are set before onLoaded fires, so the caller can read view
                // when it is notified.
                it.setListener(this)
                bannerView = it
                view = bannerView
            }
            // The creative id reported upward is the ad id from the loaded banner's ad info.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = bannerAdView.adInfo.adId))
        }

        override fun onBannerAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoadFailed: $error" }
            // The ironSource error code and message are passed through unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.errorCode,
                    message = error.errorMessage,
                )
            )
        }

        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdClicked: ${bannerAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdShown: ${bannerAd.adInfo}" }
            showListener?.onShowed()
        }
    }
}

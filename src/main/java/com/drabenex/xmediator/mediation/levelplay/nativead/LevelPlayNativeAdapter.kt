/*
 * Adapts a LevelPlay native ad to the mediation core's NativeAdapter contract. Construction builds
 * the network ad, using the optional ad space as its placement name and attaching an inner
 * Listener. load() asks the network to fetch, and the Listener callbacks set the ready flag and
 * forward load results, clicks and impressions to loadListener and showListener. render() wraps
 * the caller's NativeView in a NativeAdLayout, fills the slots the ad supplies, registers them
 * with the network, and returns the layout with the set of filled components. destroy() clears the
 * rendered layout, detaches the Listener, destroys the network ad and drops both core listeners.
 */
package com.drabenex.xmediator.mediation.levelplay.nativead

import android.content.Context
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.x3mDescription
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.UUID

internal class LevelPlayNativeAdapter(
    private val context: Context,
    private val loadParams: LevelPlayLoadParams
) : NativeAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private var ready: Boolean = false
    private var rendererView: ViewGroup? = null
    /**
     * Keeps only the last dash-separated group of a random UUID; for example,
     * "123e4567-e89b-12d3-a456-426614174000" gives "426614174000". It is used only to tell
     * adapters apart in log lines.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").last()
    /**
     * Built at construction, so the Listener is already attached before load() can be called.
     */
    private val nativeAd: LevelPlayNativeAd = createLevelPlayNative()

    override fun load() {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Load") }
        nativeAd.loadAd()
    }

    private fun createLevelPlayNative(): LevelPlayNativeAd =
        LevelPlayNativeAd.Builder()
            .apply {
                // A placement name is set only when adSpace is non-null; otherwise the builder's
                // default applies.
                loadParams.adSpace?.let { withPlacementName(it) }
                withListener(Listener())
            }
            .build()

    override suspend fun render(
        view: NativeView,
        placement: String
    ): Either<AdapterShowError, NativeAdapterView> {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Render view") }
        return safeRender(view)
    }

    /**
     * Any Exception thrown while rendering is logged and returned as ShowFailed with code 100600,
     * so render() does not throw for those failures.
     */
    private fun safeRender(view: NativeView): Either<AdapterShowError, NativeAdapterView> =
        try {
            renderNativeAd(view)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.levelPlay) { baseLog("Render view failed: Exception: ${e::class.java.simpleName} | message ${e.message}") }
            AdapterShowError.ShowFailed(100600).error()
        }


    private fun renderNativeAd(view: NativeView): Either.Success<NativeAdapterView> {
        // When the network ad already has a view binder from an earlier render, its container and
        // media view are emptied first, so repeated renders do not stack old children.
        clearPreviousRender()
        val nativeAdView = NativeAdLayout(context).apply {
            // The caller's root view becomes the only child of the new layout, and that layout is
            // what gets returned as adView.
            addView(view.root)
        }
        val components = nativeAd.bindNativeAdToView(nativeAdView, view)
        // Registration runs only after every set...View call in bindNativeAdToView, so it receives
        // the views that binding assigned.
        nativeAdView.registerNativeAdViews(nativeAd)
        // Kept so that destroy() can empty this layout.
        rendererView = nativeAdView

        return Either.Success(
            NativeAdapterView(
                adView = nativeAdView,
                nativeComponents = components
            )
        )
    }

    private fun clearPreviousRender() {
        (nativeAd.nativeAdViewBinder)?.let {
            XMediatorLogger.debug(Category.levelPlay) { baseLog("Clear previous render ad") }
            it.networkNativeAdView?.removeAllViews()
            it.nativeAdViewHolder.mediaView?.removeAllViews()
        }
    }

    private fun LevelPlayNativeAd.bindNativeAdToView(
        nativeAdContainer: NativeAdLayout?,
        view: NativeView
    ): Set<NativeComponent> {
        // A component is reported only when the ad supplies that asset, even if the matching
        // NativeView field is null. For example, with a title but no view.title, TITLE_LABEL is
        // still added, no text is set, and null is passed to setTitleView.
        val nativeComponents = mutableSetOf<NativeComponent>()
        title?.let {
            nativeComponents.add(NativeComponent.TITLE_LABEL)
            view.title?.text = it
            nativeAdContainer?.setTitleView(view.title)
        }
        body?.let {
            nativeComponents.add(NativeComponent.BODY_LABEL)
            view.body?.text = it
            nativeAdContainer?.setBodyView(view.body)
        }
        advertiser?.let {
            nativeComponents.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.text = it
            nativeAdContainer?.setAdvertiserView(view.advertiser)
        }
        icon?.let {
            nativeComponents.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.setImageDrawable(it.drawable)
            nativeAdContainer?.setIconView(view.icon)
        }
        callToAction?.let {
            nativeComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.text = it
            nativeAdContainer?.setCallToActionView(view.callToAction)
        }
        // Unlike the other assets, MEDIA_VIEW depends only on whether the NativeView has a media
        // container. Each render appends a new LevelPlayMediaView to that container.
        view.media?.let {
            nativeComponents.add(NativeComponent.MEDIA_VIEW)
            val mediaView = LevelPlayMediaView(context)
            it.addView(mediaView)
            nativeAdContainer?.setMediaView(mediaView)
        }
        return nativeComponents
    }

    /**
     * With adSpace "main", baseLog("Load") gives "Native { adapterId: 426614174000 adSpace: main }
     * - Load". With no adSpace, two spaces stand before the closing brace.
     */
    private fun baseLog(message: String) = buildString {
        append("Native { ")
        append("adapterId: $adapterId ")
        append(loadParams.adSpace?.let { "adSpace: $it" }.orEmpty())
        append(" } - ")
        append(message)
    }

    /**
     * ready is changed only by the Listener callbacks and by destroy().
     */
    override fun isReady(): Boolean = ready

    override fun destroy() {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Destroy") }
        ready = false
        rendererView?.removeAllViews()
        rendererView = null
        // The Listener is detached before the network ad is destroyed, and both core listeners are
        // cleared last.
        nativeAd.setListener(null)
        nativeAd.destroyAd()
        loadListener = null
        showListener = null
    }

    /**
     * Inner, so its callbacks can update ready and reach whichever loadListener and showListener
     * are set at callback time.
     */
    private inner class Listener : LevelPlayNativeAdListener {
        override fun onAdLoaded(ad: LevelPlayNativeAd?, info: AdInfo?) {
            XMediatorLogger.info(Category.levelPlay) { baseLog("Loaded { ad_info: $info, native_ad: ${ad?.x3mDescription()}") }
            notifyLoaded(info)
        }

        /**
         * There are three cases. A null info marks the adapter ready and calls onLoaded with no
         * details. An invalid info reports failure 100301 "invalid_ad" and leaves ready unchanged.
         * Any other info marks the adapter ready and passes its ad network and eCPM extras.
         */
        private fun notifyLoaded(info: AdInfo?) {
            if (info == null) {
                ready = true
                loadListener?.onLoaded()
            } else {
                if (info.isInvalid()) {
                    XMediatorLogger.error(Category.levelPlay) { baseLog("onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $info") }
                    loadListener?.onFailedToLoad(
                        cause = AdapterLoadError.RequestFailed(
                            code = 100301,
                            message = "invalid_ad"
                        )
                    )
                } else {
                    ready = true
                    loadListener?.onLoaded(
                        AdapterLoadInfo(
                            subNetwork = info.adNetwork,
                            extras = info.getEcpm().toExtrasMap()
                        )
                    )
                }
            }
        }

        override fun onAdLoadFailed(ad: LevelPlayNativeAd?, e: IronSourceError?) {
            XMediatorLogger.info(Category.levelPlay) { baseLog("Fail to load. { code: ${e?.errorCode}, Message: ${e?.errorMessage} }") }
            // Resetting ready here means a failed reload cannot leave isReady() true from an
            // earlier successful load.
            ready = false
            // When the error is null, code -1 and "Unknown error" are reported instead.
            loadListener?.onFailedToLoad(
                cause = AdapterLoadError.RequestFailed(
                    code = e?.errorCode ?: -1,
                    message = e?.errorMessage ?: "Unknown error"
                )
            )
        }

        override fun onAdClicked(ad: LevelPlayNativeAd?, info: AdInfo?) {
            XMediatorLogger.debug(Category.levelPlay) { baseLog("Clicked") }
            showListener?.onClicked()
        }

        override fun onAdImpression(ad: LevelPlayNativeAd?, info: AdInfo?) {
            XMediatorLogger.info(Category.levelPlay) { baseLog("Impression { ad_info: $info") }
            // The no-argument impression call is used when info is null or converts to null. If
            // showListener is null, neither call happens.
            info?.toAdapterImpressionInfo()?.let {
                showListener?.onNetworkImpression(it)
            } ?: showListener?.onNetworkImpression()
        }
    }
}

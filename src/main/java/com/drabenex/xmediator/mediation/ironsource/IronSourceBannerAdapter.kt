/*
 * Loads an ironSource demand-only banner for one instance id and forwards its callbacks to the
 * load and show listeners. load claims the instance id in a set shared by all adapters, creates
 * the banner layout, exposes it as view, attaches the listener and starts loading. If the id is
 * already claimed, load fails at once with ALREADY_LOADED. destroy releases the id only if this
 * adapter claimed it, then destroys the SDK banner and detaches the listener.
 */
package com.drabenex.xmediator.mediation.ironsource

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
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity?>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    private var ironSourceBanner: ISDemandOnlyBannerLayout? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * True only while this adapter holds its instance id in adunitsInUse.
     */
    private var wasAdded = false


    private val listener: ISDemandOnlyBannerListener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onLoad" }
            // No load details are passed; AdapterLoadInfo is built with its defaults.
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onBannerAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
            XMediatorLogger.info(Category.ironSource) { "onFailedToLoad ${ironSourceError?.errorCode}" }
            // A null error still reports RequestFailed, with a null code and message.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = ironSourceError?.errorCode,
                    message = ironSourceError?.errorMessage
                )
            )
        }

        override fun onBannerAdShown(instanceId: String?) {
            showListener?.onShowed()
        }

        override fun onBannerAdClicked(instanceId: String?) {
            XMediatorLogger.debug(Category.ironSource) { "onClicked" }
            showListener?.onClicked()
        }

        // This event is only logged; no listener is told.
        override fun onBannerAdLeftApplication(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLeftApplication" }
        }
    }


    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "onLoad" }
        val activity = activityWeakReference.get()
        // The activity is held weakly, so it may be gone by load time. The load then fails with
        // MISSING_ACTIVITY and nothing is created.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
        } else {
            // This check also fails when the same adapter calls load twice, because its own id is
            // already in the set.
            if (!(adunitsInUse.contains(loadParams.instanceId))) {
                wasAdded = true
                adunitsInUse.add(loadParams.instanceId)
                ironSourceBanner =
                    IronSource.createBannerForDemandOnly(activity, bannerSize.toAdSize())
                // The listener is attached before loading starts, so load callbacks reach this
                // adapter.
                ironSourceBanner?.bannerDemandOnlyListener = listener
                view = ironSourceBanner
                IronSource.loadISDemandOnlyBanner(
                    activity,
                    ironSourceBanner,
                    loadParams.instanceId
                )
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(null, "ALREADY_LOADED")
                )
            }
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.ironSource) { "onDestroy" }
        // Skipping this step when the id was never claimed keeps another adapter's banner for the
        // same id alive.
        if (wasAdded) {
            adunitsInUse.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }
        // Reset so that a repeated destroy does not release an id another adapter has since
        // claimed.
        wasAdded = false
        ironSourceBanner?.removeBannerListener()
        ironSourceBanner = null
    }

    private fun BannerSize.toAdSize() = when (this) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
        // Tablet keeps its own width and height; any other size falls back to the standard banner.
        BannerSize.Tablet -> ISBannerSize(width, height)
        else -> ISBannerSize.BANNER
    }

    companion object {
        /**
         * Shared by every adapter instance in the process and keyed by instance id.
         */
        private val adunitsInUse = HashSet<String>()
    }
}

/*
 * Loads and shows an interstitial through the IronSource demand-only API for one instance id. The
 * SDK takes a single interstitial listener, so onLoad installs IronSourceInterstitialManager and
 * registers this adapter's Listener under the id. The manager routes each SDK callback back to
 * that Listener, which reports to the base class load and show listeners. onDestroy frees the id
 * for another adapter.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity?>,
    private val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {
    /**
     * Held strongly here because the manager keeps only a weak reference to it.
     */
    private val listener = Listener()

    override fun isReady(): Boolean =
        IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)

    override fun onLoad() {
        IronSourceInterstitialManager.run {
            // Installed on every load, before the checks below, so SDK callbacks reach the shared
            // manager rather than one adapter.
            IronSource.setISDemandOnlyInterstitialListener(this)

            val activity = activityWeakReference.get()
            // A collected activity fails the load before registering, so no instance id is
            // claimed.
            if (activity == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            } else if (registerAdapter(loadParams.instanceId, listener)) {
                IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
            }
        }
    }

    /**
     * The passed activity is unused; the SDK shows by instance id.
     */
    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    /**
     * Removes the entry only if it still points at this Listener, leaving another adapter's
     * registration for the same id intact.
     */
    override fun onDestroy() {
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : InterstitialAdapterListener {
        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    null,
                    ironSourceError.errorMessage
                )
            )
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    ironSourceError.errorCode
                )
            )
        }

        override fun onInterstitialAdClicked(instanceId: String) = showListener?.onClicked() ?: Unit

        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }
    }
}

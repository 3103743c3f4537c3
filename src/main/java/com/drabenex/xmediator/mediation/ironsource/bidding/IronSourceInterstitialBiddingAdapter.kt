/*
 * Loads and shows an ironSource demand-only interstitial for one instance id from a bid payload,
 * and turns the SDK's per-instance callbacks into the mediation's load and show events. onLoad
 * first points the SDK's single demand-only interstitial listener at
 * IronSourceInterstitialManager, then registers this adapter's listener object under its instance
 * id; the manager's callbacks reach that object, which forwards them to loadListener or
 * showListener. Registration must succeed before the load request goes out, so one instance id
 * serves one adapter at a time, and onDestroy unregisters it to free the id. isReady and onShowed
 * address the SDK by instance id alone.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.ironsource.InterstitialAdapterListener
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/** A demand-only interstitial bought through server bidding: it loads the won bid's payload (adm). */
class IronSourceInterstitialBiddingAdapter(
    private val activityRef: WeakReference<Activity?>,
    private val instanceId: String,
    private val payload: String,
) : InterstitialAdapter() {
    // The manager holds listeners weakly; this field keeps it alive with the adapter.
    private val listener = object : InterstitialAdapterListener {
        // The SDK's ready callback carries no details, so an empty AdapterLoadInfo is reported.
        override fun onInterstitialAdReady(instanceId: String) { loadListener?.onLoaded(AdapterLoadInfo()) }
        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            // The SDK's error code and message are carried into the load error.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(ironSourceError.errorCode, null, ironSourceError.errorMessage))
        }
        override fun onInterstitialAdOpened(instanceId: String) { showListener?.onShowed() }
        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode, ironSourceError.errorMessage))
        }
        override fun onInterstitialAdClicked(instanceId: String) { showListener?.onClicked() }
        override fun onInterstitialAdClosed(instanceId: String) { showListener?.onDismissed() }
    }

    override fun isReady(): Boolean = IronSource.isISDemandOnlyInterstitialReady(instanceId)

    /**
     * The SDK listener is set on every load, not once, so it is in place before any load request
     * goes out.
     */
    override fun onLoad() {
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
        val activity = activityRef.get()
        // A collected activity fails the load at once, before registration, so the instance id is
        // not taken.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
        } else if (IronSourceInterstitialManager.registerAdapter(instanceId, listener)) {
            IronSource.loadISDemandOnlyInterstitialWithAdm(activity, instanceId, payload)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    /**
     * Display goes by instance id; the outcome arrives through the listener as onShowed,
     * onClicked, onDismissed or onFailedToShow.
     */
    override fun onShowed(activity: Activity) = IronSource.showISDemandOnlyInterstitial(instanceId)

    /**
     * Unregistering with the same listener object frees the instance id for a later adapter.
     */
    override fun onDestroy() = IronSourceInterstitialManager.unregisterAdapter(instanceId, listener)
}

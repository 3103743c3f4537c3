/*
 * Loads and shows an ironSource demand-only rewarded video for one instance id from a won bid's
 * payload, and maps the SDK's per-instance callbacks onto the mediation's load, show and reward
 * listeners. onLoad sets IronSourceRewardedManager as the SDK's single demand-only rewarded
 * listener, then registers this adapter's listener object for the instance id, and only then sends
 * the load request. Because registration can fail, two adapters cannot load the same instance id
 * at once; onDestroy unregisters the pair to release it. Readiness and display are asked of the
 * SDK by instance id.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.ironsource.RewardedAdapterListener
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/** A demand-only rewarded bought through server bidding: it loads the won bid's payload (adm). */
class IronSourceRewardedBiddingAdapter(
    private val activityRef: WeakReference<Activity?>,
    private val instanceId: String,
    private val payload: String,
) : RewardedAdapter() {
    // The manager holds listeners weakly; this field keeps it alive with the adapter.
    private val listener = object : RewardedAdapterListener {
        // The SDK gives no load details, so an empty AdapterLoadInfo is sent.
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) { loadListener?.onLoaded(AdapterLoadInfo()) }
        override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
            // Keeps the SDK's error code and message in the load error.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, null, error.errorMessage))
        }
        override fun onRewardedVideoAdOpened(instanceId: String) { showListener?.onShowed() }
        override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }
        override fun onRewardedVideoAdClicked(instanceId: String) { showListener?.onClicked() }
        // The reward is a separate event from the close and goes to rewardListener, not
        // showListener.
        override fun onRewardedVideoAdRewarded(instanceId: String) { rewardListener?.onEarnReward() }
        override fun onRewardedVideoAdClosed(instanceId: String) { showListener?.onDismissed() }
    }

    override fun isReady(): Boolean = IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    override fun onLoad() {
        // Set on every load so the manager receives callbacks before the first request.
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)
        val activity = activityRef.get()
        // No live activity: the load fails with MISSING_ACTIVITY and nothing is registered.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
        } else if (IronSourceRewardedManager.registerAdapter(instanceId, listener)) {
            IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, instanceId, payload)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    /**
     * The show result comes back through the listener as opened, failed, clicked, rewarded or
     * closed.
     */
    override fun onShowed(activity: Activity) = IronSource.showISDemandOnlyRewardedVideo(instanceId)

    /**
     * Passing the same listener object lets the manager release this adapter's instance id.
     */
    override fun onDestroy() = IronSourceRewardedManager.unregisterAdapter(instanceId, listener)
}

/*
 * Loads and shows a rewarded video through the IronSource demand-only API for one instance id, in
 * the same way as the interstitial adapter but with IronSourceRewardedManager as the SDK's shared
 * listener and registry. Callbacks routed back by instance id reach Listener. It reports loading
 * to the load listener, display events to the show listener and the earned reward separately to
 * the reward listener.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity?>,
    private val loadParams: IronSourceLoadParams
) : RewardedAdapter() {
    /**
     * Kept as a field so the weak reference stored by the manager stays reachable for this
     * adapter's lifetime.
     */
    private val listener = Listener()

    override fun isReady(): Boolean =
        IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onLoad() {
        IronSourceRewardedManager.run {
            // Set before any check, on every load, so the SDK reports to the manager that
            // dispatches by instance id.
            IronSource.setISDemandOnlyRewardedVideoListener(this)

            val activity = activityWeakReference.get()
            // Without a live activity the load fails as MISSING_ACTIVITY and nothing is
            // registered.
            if (activity == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            } else if (registerAdapter(loadParams.instanceId, listener)) {
                IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
            }
        }
    }

    /**
     * Shows by instance id only; the activity argument is ignored.
     */
    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    /**
     * Removal is checked by identity, so a stale adapter cannot unregister a newer one holding the
     * same id.
     */
    override fun onDestroy() {
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : RewardedAdapterListener {
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    null,
                    ironSourceError.errorMessage
                )
            )
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(ironSourceError.errorCode)
            )
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        /**
         * The reward is reported on its own callback, independent of the show listener's events.
         */
        override fun onRewardedVideoAdRewarded(instanceId: String) {
            rewardListener?.onEarnReward()
        }
    }
}

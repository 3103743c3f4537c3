/*
 * Serves as the one rewarded-video listener given to the IronSource SDK and forwards each callback
 * to the RewardedAdapterListener registered under the callback's instance id, through the weak
 * registry inherited from IronSourceManager. Its map is separate from the interstitial manager's,
 * so the same id can be registered once in each.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

object IronSourceRewardedManager : IronSourceManager(), ISDemandOnlyRewardedVideoListener {

    /**
     * Every override follows this pattern. If no listener is registered or it has been collected,
     * the lookup gives null and the event, including a reward, is silently dropped.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdClicked(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        (getInstance(instanceId) as RewardedAdapterListener?)?.onRewardedVideoAdRewarded(instanceId)
    }
}

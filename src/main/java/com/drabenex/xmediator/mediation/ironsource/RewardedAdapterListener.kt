/*
 * Declares the rewarded-video callbacks, each keyed by instanceId, for load, open, click, reward
 * and close; the two failure callbacks also carry the IronSourceError describing the cause.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

internal interface RewardedAdapterListener {
    fun onRewardedVideoAdOpened(instanceId: String)
    fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError)
    fun onRewardedVideoAdClicked(instanceId: String)
    fun onRewardedVideoAdRewarded(instanceId: String)
    fun onRewardedVideoAdClosed(instanceId: String)
    fun onRewardedVideoAdLoadSuccess(instanceId: String)
    fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError)
}

/*
 * Forwards each BidMachine rewarded-ad callback to the mediation RewardedVideoAdListener given at
 * construction, logging every event before passing it on. A successful load carries the creative
 * id when one is known, and an expired ad is reported as a load failure instead of a show event.
 */
package com.ironsource.adapters.bidmachine.rewarded

import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

class BidMachineRewardedListener(private val listener: RewardedVideoAdListener) : RewardedListener {
    override fun onAdLoaded(ad: RewardedAd) {
        val creativeId = ad.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose("creativeId = %s".format(creativeId.orEmpty()))
        // A null or empty creative id leads to the no-argument success, so the map never carries
        // an empty value.
        if (!creativeId.isNullOrEmpty()) {
            val auctionResult = mapOf("creativeId" to creativeId)
            listener.onAdLoadSuccess(auctionResult)
        } else {
            listener.onAdLoadSuccess()
        }
    }

    override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(error.code, error.message))

        // Only the error type is mapped, by BidMachineAdapter; the BidMachine code and message
        // pass through unchanged.
        val errorType = BidMachineAdapter.getLoadErrorType(error)
        listener.onAdLoadFailed(errorType, error.code, error.message)
    }

    override fun onAdImpression(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The impression callback is what the mediation side receives as the ad opening.
        listener.onAdOpened()
    }

    override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = %s, errorMessage = %s".format(error.code, error.message))
        listener.onAdShowFailed(error.code, error.message)
    }

    override fun onAdClicked(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdRewarded(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    /**
     * The finished flag is dropped; the reward reaches the listener only through onAdRewarded.
     */
    override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onAdExpired(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Expiry uses the internal error type with the fixed code 1001.
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Ad expired")
    }
}

/*
 * Forwards BidMachine interstitial callbacks to the mediation InterstitialAdListener, logging each
 * one. A load success attaches the auction's creative id when it is non-empty. Load failures are
 * classified through BidMachineAdapter's getLoadErrorType, and an impression maps to opened.
 * Unlike the banner listener, show failures are forwarded here. Expiry is only logged.
 */
package com.ironsource.adapters.bidmachine.interstitial

import com.ironsource.adapters.bidmachine.BidMachineAdapter.Companion.getLoadErrorType
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_CALLBACK
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

internal class BidMachineInterstitialListener(private val listener: InterstitialAdListener) : InterstitialListener {

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val creativeId = interstitialAd.auctionResult?.getCreativeId()
        ADAPTER_CALLBACK.verbose("creativeId = %s".format(creativeId ?: ""))
        // A null auctionResult, a missing id or an empty id all take the overload without extras.
        if (creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess()
        } else {
            listener.onAdLoadSuccess(mapOf("creativeId" to creativeId))
        }
    }

    override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(bmError.code, bmError.message))
        listener.onAdLoadFailed(getLoadErrorType(bmError), bmError.code, bmError.message)
    }

    override fun onAdImpression(interstitialAd: InterstitialAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        ADAPTER_CALLBACK.error("Failed to show, errorCode = %s, errorMessage = %s".format(bmError.code, bmError.message))
        // The show failure goes out with the raw BMError code and message, with no error-type
        // classification.
        listener.onAdShowFailed(bmError.code, bmError.message)
    }

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Closed is reported whatever the finished flag says, so an ad closed early looks the same as
     * one that finished.
     */
    override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * Expiry raises no listener event, so the mediation layer is not told of it through this
     * listener.
     */
    override fun onAdExpired(interstitialAd: InterstitialAd) {
        ADAPTER_CALLBACK.verbose()
    }
}

/*
 * Translates BidMachine banner callbacks into the mediation BannerAdListener, passing the loaded
 * BannerView with the layout params fixed at construction. A load success carries the auction's
 * creative id as extra data when one exists. An impression is reported as opened. Show failures
 * and expiry are only logged.
 */
package com.ironsource.adapters.bidmachine.banner

import android.widget.FrameLayout
import com.ironsource.adapters.bidmachine.BidMachineAdapter.Companion.getLoadErrorType
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_CALLBACK
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

internal class BidMachineBannerListener(
    private val listener: BannerAdListener,
    private val layoutParams: FrameLayout.LayoutParams
) : BannerListener {

    override fun onAdLoaded(bannerView: BannerView) {
        // auctionResult may be null, so creativeId is null either then or when no id is present.
        // The log prints an empty string in that case.
        val creativeId = bannerView.auctionResult?.getCreativeId()
        ADAPTER_CALLBACK.verbose("creativeId = %s".format(creativeId ?: ""))
        // Both null and "" take the plain overload. Only a non-empty id, such as "abc", produces
        // mapOf("creativeId" to "abc").
        if (creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess(bannerView, layoutParams)
        } else {
            listener.onAdLoadSuccess(bannerView, layoutParams, mapOf("creativeId" to creativeId))
        }
    }

    override fun onAdLoadFailed(bannerView: BannerView, bmError: BMError) {
        ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(bmError.code, bmError.message))
        // getLoadErrorType classifies the BMError, while the code and message pass through
        // unchanged.
        listener.onAdLoadFailed(getLoadErrorType(bmError), bmError.code, bmError.message)
    }

    override fun onAdImpression(bannerView: BannerView) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    /**
     * Nothing is forwarded here, so the listener is not told of banner show failures.
     */
    override fun onAdShowFailed(bannerView: BannerView, bmError: BMError) {
        ADAPTER_CALLBACK.error("Failed to show, errorCode = %s, errorMessage = %s".format(bmError.code, bmError.message))
    }

    override fun onAdClicked(bannerView: BannerView) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdExpired(bannerView: BannerView) {
        ADAPTER_CALLBACK.verbose()
    }
}

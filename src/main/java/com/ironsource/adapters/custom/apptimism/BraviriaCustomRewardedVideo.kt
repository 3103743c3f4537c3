/*
 * Bridges the ironSource rewarded-video adapter API to the Braviria rewarded ad SDK. The instance
 * name comes from the network settings at construction. loadAd stores the activity and requests an
 * ad tagged with the shared waterfall auction id, then keeps the loaded ad. showAd needs both that
 * ad and the activity from an earlier loadAd, and forwards SDK show events to the mediation
 * listener. releaseMemory clears this instance and resets the waterfall id, which every instance
 * of this class shares.
 */
package com.ironsource.adapters.custom.apptimism

import android.app.Activity

import com.braviria.ads.AdRequest
import com.braviria.ads.AptError
import com.braviria.ads.RewardedAd
import com.braviria.ads.RewardedAdLoadCallback
import com.braviria.ads.RewardedAdShowListener
import com.braviria.internal.ads.AdSystem
import com.braviria.internal.utils.auctionId
import com.braviria.internal.utils.setAuctionId
import com.braviria.internal.utils.setInstanceName
import com.braviria.internal.utils.setMediationNetwork
import com.ironsource.adapters.custom.mrgs.WaterfallIdManager
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings

class BraviriaCustomRewardedVideo(networkSettings: NetworkSettings) :
        BaseRewardedVideo<BraviriaCustomAdapter>(networkSettings) {

    /**
     * Read from the rewarded-video settings key "cpmValue" and used as the SDK instance name; when
     * null or empty, loadAd fails before any SDK request.
     */
    private val instanceId: String?
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by loadAd, so showAd fails when no load has run yet or after releaseMemory.
     */
    private var activity: Activity? = null

    private companion object {
        private const val TAG = "AptCustomRewardedVideo"

        /**
         * Lives in the companion object, so all instances read it through getOrCreate and any
         * instance's releaseMemory resets it.
         */
        val waterfallIdManager = WaterfallIdManager()
    }

    init {
        // networkAdapter may be null; then the settings and log calls are skipped.
        networkAdapter?.setAppSettings(networkSettings.getApplicationSettings())
        instanceId = this.networkSettings.getRewardedVideoSettings()?.getString("cpmValue")
        networkAdapter?.log(TAG, "Creating ad $instanceId")
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // A local copy lets the mutable property smart-cast to non-null.
        val rewardedAd = rewardedAd
        return rewardedAd != null && rewardedAd.canShowAd()
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        this@BraviriaCustomRewardedVideo.activity = activity
        if (instanceId.isNullOrEmpty()) {
            val errorMessage = "Couldn't load rewarded video, cause instance is null or empty."
            val errorCode = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, errorMessage)
            // Error code 0 marks a missing instance name, while 1 marks a failure reported by the
            // SDK.
            listener.onAdLoadFailed(errorCode, 0, errorMessage)
            return
        }

        val adRequest = AdRequest {
            setAuctionId(waterfallIdManager.getOrCreate())
            setInstanceName(instanceId)
            setMediationNetwork(AdSystem.IRON_SOURCE)
        }
        networkAdapter?.log(TAG, "Loading ad $instanceId, waterfallId: ${adRequest.auctionId}")
        RewardedAd.load(adRequest, object : RewardedAdLoadCallback {
            override fun onAdLoaded(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId loading is success")
                // The ad is stored before success is reported, so isAdAvailable and showAd already
                // see it.
                rewardedAd = advertising
                listener.onAdLoadSuccess()
            }

            override fun onAdLoadFailed(error: AptError) {
                networkAdapter?.log(TAG, "ad $instanceId loading is failed", error)
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1, "Couldn't load rewarded video")
            }
        })
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        val rewardedAd = rewardedAd
        if (rewardedAd == null) {
            val errorMessage = "Couldn't show rewarded video, cause advert is null"
            // onAdShowFailed takes an Int, so the enum's ordinal is passed.
            val errorCode = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal
            networkAdapter?.log(TAG, errorMessage)
            listener.onAdShowFailed(errorCode, errorMessage)
            return
        }

        // The listener is attached before show so that events raised during display are forwarded.
        rewardedAd.setOnAdShowListener(object : RewardedAdShowListener {
            override fun onAdDisplayed(advertising: RewardedAd) {}

            override fun onAdClicked(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId was clicked")
                listener.onAdClicked()
            }

            override fun onRewarded(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId was finished")
                // A reward reports close first, then reward; onAdDisplayed is ignored because
                // showAd signals opened itself.
                listener.onAdClosed()
                listener.onAdRewarded()
            }

            override fun onAdDisplayFailed(advertising: RewardedAd, error: AptError) {
                networkAdapter?.log(TAG, "ad $instanceId playing is failed", error)
                listener.onAdShowFailed(error.code, error.message)
            }
        })
        networkAdapter?.log(TAG, "ad $instanceId try to show content")
        // This check comes after the listener is attached, so a missing activity leaves the ad
        // with the listener set but not shown.
        val activity = activity
        if (activity == null) {
            val errorMessage = "Couldn't show rewarded video, cause activity is null"
            val errorCode = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal
            networkAdapter?.log(TAG, "ad $instanceId $errorMessage")
            listener.onAdShowFailed(errorCode, errorMessage)
            return
        }
        // Opened and show success are reported around the show call itself, whatever the SDK does
        // next; onAdDisplayFailed can still report a failure later.
        listener.onAdOpened()
        this@BraviriaCustomRewardedVideo.rewardedAd?.show(
                activity
        )
        listener.onAdShowSuccess()
    }

    override fun releaseMemory() {
        super.releaseMemory()
        networkAdapter?.log(TAG, "Release $instanceId")
        activity = null
        // The ad is released and then cleared, so isAdAvailable returns false until the next
        // successful load.
        rewardedAd?.release()
        rewardedAd = null
        waterfallIdManager.reset()
    }
}

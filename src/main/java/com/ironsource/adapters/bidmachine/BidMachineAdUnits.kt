/*
 * Three ironSource ad units backed by BidMachine: banner, interstitial and rewarded. Each loadAd
 * builds a BidMachine request that uses the ad data's server data as its bid payload, and attaches
 * a listener that reports to ironSource's listener. The interstitial and rewarded units keep their
 * ad to ask canShow in isAdAvailable and again just before showing. The banner's state ends in
 * destroyAd and the rewarded unit's in releaseMemory, each nulling its field.
 */
package com.ironsource.adapters.bidmachine

import android.app.Activity
import android.widget.FrameLayout
import com.ironsource.adapters.bidmachine.banner.BidMachineBannerListener
import com.ironsource.adapters.bidmachine.interstitial.BidMachineInterstitialListener
import com.ironsource.adapters.bidmachine.rewarded.BidMachineRewardedListener
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest

// The BidMachine ad units under ironSource: each loads the won bid (the ad data's server data).

class BidMachineBannerAdapter(networkSettings: NetworkSettings) : BaseBanner<BidMachineAdapter>(networkSettings) {
    private var bannerView: BannerView? = null

    override fun loadAd(adData: AdData, activity: Activity, size: ISBannerSize, listener: BannerAdListener) {
        // Sizes are scaled by density into pixels; e.g. 320x50 at density 2.0 gives 640x100 layout
        // params.
        val density = activity.resources.displayMetrics.density
        val layoutParams = FrameLayout.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
        bannerView = BannerView(activity).apply {
            // The layout params go to the listener, not to the view.
            setListener(BidMachineBannerListener(listener, layoutParams))
            load(BannerRequest.Builder().setBidPayload(adData.serverData).build())
        }
    }

    override fun destroyAd(adData: AdData) {
        bannerView?.destroy()
        // After this the adapter holds no view until the next load.
        bannerView = null
    }
}

class BidMachineInterstitialAdapter(networkSettings: NetworkSettings) : BaseInterstitial<BidMachineAdapter>(networkSettings) {
    private var ad: InterstitialAd? = null

    /**
     * False before any load and whenever BidMachine reports the ad cannot show.
     */
    override fun isAdAvailable(adData: AdData): Boolean = ad?.canShow() == true

    override fun loadAd(adData: AdData, activity: Activity, listener: InterstitialAdListener) {
        // Each load replaces the kept ad with a new one.
        ad = InterstitialAd(activity).setListener(BidMachineInterstitialListener(listener))
            .also { it.load(InterstitialRequest.Builder().setBidPayload(adData.serverData).build()) }
    }

    override fun showAd(adData: AdData, listener: InterstitialAdListener) {
        // A null or unshowable ad reports a show failure and returns, so show is only called on an
        // ad that can show.
        val ad = ad?.takeIf { it.canShow() }
            ?: return listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal, "Ad is not available")
        ad.show()
    }
}

class BidMachineRewardedAdapter(networkSettings: NetworkSettings) : BaseRewardedVideo<BidMachineAdapter>(networkSettings) {
    private var ad: RewardedAd? = null

    /**
     * False before any load and whenever the ad cannot show.
     */
    override fun isAdAvailable(adData: AdData): Boolean = ad?.canShow() == true

    override fun loadAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        // Each load replaces the kept ad with a new one.
        ad = RewardedAd(activity).setListener(BidMachineRewardedListener(listener))
            .also { it.load(RewardedRequest.Builder().setBidPayload(adData.serverData).build()) }
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        // Same check as the interstitial: no showable ad means a show failure with the internal
        // error type's ordinal as the code.
        val ad = ad?.takeIf { it.canShow() }
            ?: return listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal, "Ad is not available")
        ad.show()
    }

    override fun releaseMemory() {
        // Destroys the ad and drops it, so isAdAvailable is false until the next load.
        ad?.destroy()
        ad = null
    }
}

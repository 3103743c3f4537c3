/*
 * Bridges AppLovin rewarded-ad callbacks for loading, display, playback, clicks and rewards into
 * the mediation RewardedVideoAdListener, logging each one. On a load result it first updates the
 * owning AppLovinRewardedAdapter's loaded ad and availability flag, then notifies the listener.
 * The adapter is reached through a weak reference. Rewards follow playback completion, not
 * AppLovin's reward-validation callbacks.
 */
package com.ironsource.adapters.applovin.rewarded

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.ironsource.adapters.applovin.AppLovinAdapter.Companion.getErrorString
import com.ironsource.adapters.applovin.AppLovinAdapter.Companion.getLoadErrorType
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_CALLBACK
import java.lang.ref.WeakReference

/**
 * The adapter is held weakly, so this listener does not keep it alive after the mediation layer
 * drops it.
 */
internal class AppLovinRewardedListener(private val listener: RewardedVideoAdListener, private val adapter: WeakReference<AppLovinRewardedAdapter>)
    : AppLovinAdLoadListener, AppLovinAdClickListener,
      AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener {

    // region - Load listeners
    override fun adReceived(appLovinAd: AppLovinAd) {
        ADAPTER_CALLBACK.verbose()
        // get() is called once per write. If the adapter has been collected, the writes are
        // skipped, yet onAdLoadSuccess still fires.
        adapter.get()?.loadedAppLovinAd = appLovinAd
        adapter.get()?.rewardedAdAvailability = true
        listener.onAdLoadSuccess()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // The same message feeds both the log line and the listener, so the two always match for a
        // given code.
        val errorMessage = getErrorString(errorCode)
        ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(errorCode, errorMessage))
        adapter.get()?.rewardedAdAvailability = false
        listener.onAdLoadFailed(getLoadErrorType(errorCode), errorCode, errorMessage)
    }
    // endregion

    // region - Show listeners
    override fun adDisplayed(appLovinAd: AppLovinAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdStarted()
    }

    /**
     * onAdEnded fires on every playback end. onAdRewarded follows only when fullyWatched is true.
     * For example, percentWatched 60.0 with fullyWatched false ends without a reward, and
     * percentWatched itself is never read.
     */
    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentWatched: Double, fullyWatched: Boolean) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdEnded()
        if (fullyWatched) {
            listener.onAdRewarded()
        }
    }

    override fun adClicked(appLovinAd: AppLovinAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * The four reward-validation callbacks only log and raise no listener event, so reward
     * delivery rests solely on videoPlaybackEnded.
     */
    override fun userRewardVerified(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        ADAPTER_CALLBACK.verbose()
    }

    override fun userOverQuota(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        ADAPTER_CALLBACK.verbose()
    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        ADAPTER_CALLBACK.verbose()
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {
        ADAPTER_CALLBACK.verbose()
    }
    // endregion
}

/*
 * Loads an AppLovin rewarded ad through AppLovinIncentivizedInterstitial and shows it once for
 * ironSource. loadAd keeps the activity weakly, makes a fresh AppLovinRewardedListener that holds
 * this adapter weakly, and starts a preload with it. showAd needs loadedAppLovinAd and
 * rewardedAdAvailability both set, and this class itself only ever resets them, clearing both just
 * before a show.
 */
package com.ironsource.adapters.applovin.rewarded

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import java.lang.ref.WeakReference

/** AppLovin rewarded ads of the zone "zoneId" (rewarded-video settings) under ironSource. */
class AppLovinRewardedAdapter(networkSettings: NetworkSettings) : BaseRewardedVideo<AppLovinAdapter>(networkSettings) {
    var loadedAppLovinAd: AppLovinAd? = null
    var rewardedAdAvailability: Boolean = false
    private var rewardedAd: AppLovinIncentivizedInterstitial? = null
    private var appLovinListener: AppLovinRewardedListener? = null
    /**
     * Held weakly so the adapter does not keep an activity alive; showAd fails once it is
     * collected.
     */
    private var activityRef = WeakReference<Activity>(null)

    override fun isAdAvailable(adData: AdData): Boolean = rewardedAdAvailability && loadedAppLovinAd != null

    override fun loadAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        // A missing settings object or zoneId key yields an empty zone id.
        val zoneId = networkSettings.rewardedVideoSettings?.optString("zoneId").orEmpty()
        activityRef = WeakReference(activity)
        // Each load replaces the listener, so showAd uses the one tied to the latest load.
        val appLovinListener = AppLovinRewardedListener(listener, WeakReference(this)).also { this.appLovinListener = it }
        rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdk.getInstance(activity)).also { it.preload(appLovinListener) }
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        val ad = loadedAppLovinAd
        val appLovinListener = appLovinListener
        val activity = activityRef.get()
        // Any missing piece fails the show, with the internal error type's ordinal as the code.
        if (!isAdAvailable(adData) || ad == null || appLovinListener == null || activity == null) {
            listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal, "Ad is not available")
            return
        }
        // Cleared before showing so a second showAd for the same load fails as not available.
        rewardedAdAvailability = false
        loadedAppLovinAd = null
        // The one listener object fills all four listener slots that show takes.
        rewardedAd?.show(ad, activity, appLovinListener, appLovinListener, appLovinListener, appLovinListener)
    }
}

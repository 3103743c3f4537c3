/*
 * Bridges the ironSource rewarded-video adapter calls to an MRGS advert object. Construction reads
 * the instance id. loadAd takes the advert from the network adapter and stores it, attaches a load
 * delegate that forwards the result to the listener, then starts loading once createAdsSettings
 * has gathered tracking and consent values. isAdAvailable and showAd depend on that stored advert,
 * so loadAd must run first. The waterfall id lives in the companion object, so every instance
 * shares it and releaseMemory clears it.
 */
package com.ironsource.adapters.custom.mrgs

import android.app.Activity
import android.util.Log
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl
import org.json.JSONException

class MRGSCustomRewardedVideo @Throws(JSONException::class)
constructor(
    networkSettings: NetworkSettings
) : BaseRewardedVideo<MRGSCustomAdapter>(
    networkSettings
) {

    /**
     * Assigned on each loadAd that passes the instance-id check, even when the lookup gives null;
     * read by isAdAvailable, showAd and releaseMemory.
     */
    private var advertising: MRGSAdvertImpl? = null
    private val instanceId: String?

    init {
        networkAdapter?.setAppSettings(networkSettings.applicationSettings)
        // A null settings object leaves instanceId null. JSONObject.getString throws when the key
        // is missing, which is why the constructor declares JSONException.
        instanceId = networkSettings.rewardedVideoSettings?.getString("mrgs")
        Log.w(
            TAG,
            "${this@MRGSCustomRewardedVideo} Prepare adapter: instanceId - $instanceId"
        )
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // False until loadAd has stored an advert; after that, the advert decides whether content
        // is ready.
        return advertising?.canShowContent() == true
    }

    override fun loadAd(
        adData: AdData,
        activity: Activity,
        listener: RewardedVideoAdListener
    ) {
        Log.w(TAG, "loadAd: $this, $listener")

        // This check runs before the advert lookup, so an empty id fails without replacing an
        // advert kept from an earlier load.
        if (instanceId.isNullOrEmpty()) {
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                0, "Couldn't load rewarded video, cause instance is null or empty."
            )
            return
        }

        // With a safe cast, an advert of another type is treated like no advert and reported as a
        // load failure.
        val advertising = (networkAdapter
            ?.rewardedVideoAdvert as? MRGSAdvertImpl)
        this.advertising = advertising

        if (advertising == null) {
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            val errorMessage = "Couldn't load rewarded video, cause advert is null"
            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} onAdLoadFailed($listener) - $instanceId"
            )
            listener.onAdLoadFailed(errorType, 0, errorMessage)
            return
        }

        // The delegate is attached before loading starts, so a result delivered during loadContent
        // reaches this listener; a later loadAd replaces it.
        advertising.setLoadDelegate(object : MRGSAdvert.LoadDelegate {

            override fun onAdvertisingLoaded() {
                Log.w(
                    TAG,
                    "Loading success: instanceId - $instanceId"
                )
                Log.w(
                    TAG,
                    "${this@MRGSCustomRewardedVideo} onAdLoadSuccess($listener) - $instanceId"
                )
                listener.onAdLoadSuccess()
            }

            override fun onAdvertisingLoadingError() {
                Log.w(
                    TAG,
                    "Loading failed: instanceId - $instanceId"
                )
                val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
                val errorMessage = "Couldn't load rewarded video"
                Log.w(
                    TAG,
                    "${this@MRGSCustomRewardedVideo} onAdLoadFailed($listener) - $instanceId"
                )
                listener.onAdLoadFailed(
                    errorType,
                    1,
                    errorMessage
                )
            }
        })
        // This block runs only when createAdsSettings invokes its callback, which happens inside
        // MRGSThreadUtil.invokeInBackground rather than directly from loadAd.
        createAdsSettings(activity) { settings: MutableMap<String, Any?> ->
            val waterfallId = waterfallIdManager.getOrCreate()
            settings[KEY_INSTANCE_ID] = instanceId
            if (!waterfallId.isNullOrEmpty()) {
                settings[KEY_WATERFALL_ID] = waterfallId
            }
            // The adUnit entry is copied only when the ad unit data holds a non-empty value;
            // otherwise the key is left out of the map.
            val adUnit = adData.adUnitData["adUnit"]
                ?.toString()
            if (!adUnit.isNullOrEmpty()) {
                settings[KEY_AD_UNIT] = adUnit
            }
            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} Start loading: instanceId - $instanceId, waterfallId - $waterfallId"
            )
            // This uses the local captured above, so a later loadAd that reassigns the field does
            // not redirect this call.
            advertising.loadContent(settings)
        }
    }

    override fun releaseMemory() {
        super.releaseMemory()
        Log.w(
            TAG,
            "${this@MRGSCustomRewardedVideo} releaseMemory"
        )
        val advertising = this.advertising
        if (advertising == null) {
            return
        }
        // After the reset, the next getOrCreate call from any instance creates a new id. The reset
        // is skipped when this instance never stored an advert.
        waterfallIdManager.reset()
        // Both delegates are detached before the advert is released, so its callbacks stop
        // reaching this adapter's listeners.
        advertising.setLoadDelegate(null)
        advertising.setShowDelegate(null)
        advertising.releaseMemory()
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        Log.w(
            TAG,
            "showAd: $this, $listener"
        )

        val advertising = this.advertising
        if (advertising == null) {
            // onAdShowFailed takes an Int, so the enum's ordinal is passed.
            val errorCode: Int = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal
            val errorMessage = "Couldn't show rewarded video, cause advert is null"
            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} onAdShowFailed($listener) - $instanceId"
            )
            listener.onAdShowFailed(errorCode, errorMessage)
            return
        }

        if (!advertising.canShowContent()) {
            val errorCode: Int = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal
            val errorMessage = "Couldn't show rewarded video, cause advert doesn't have content."
            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} onAdShowFailed($listener) - $instanceId"
            )
            listener.onAdShowFailed(errorCode, errorMessage)
            return
        }

        // The Boolean is ignored; each invocation reports a close, then a reward, in that order.
        advertising.setShowDelegate { ratingUpdated: Boolean ->
            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} onAdClosed($listener) - $instanceId"
            )
            listener.onAdClosed()

            Log.w(
                TAG,
                "${this@MRGSCustomRewardedVideo} onAdRewarded($listener) - $instanceId"
            )
            listener.onAdRewarded()
        }
        Log.w(
            TAG,
            "${this@MRGSCustomRewardedVideo} onAdOpened($listener) - $instanceId"
        )
        // Opened is reported synchronously, before showContent runs, not from an advert callback.
        listener.onAdOpened()
        Log.w(
            TAG,
            "${this@MRGSCustomRewardedVideo} show content: instanceId - $instanceId"
        )
        advertising.showContent()
    }

    private companion object {

        private const val TAG = "MRGSCustomRewardedVideo"

        /**
         * There is one manager for the whole class, so all instances share a single waterfall id.
         */
        private val waterfallIdManager: WaterfallIdManager = WaterfallIdManager()
    }
}

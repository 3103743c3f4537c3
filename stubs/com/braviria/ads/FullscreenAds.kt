// Stand-in for the Braviria ads SDK's full-screen ads (an ad service, not served here). It fetches
// and draws nothing: after the SDK's init a load with an instance name fills; a show opens the
// project's BraviriaActivity with the SDK's ad screen (FullscreenAdFragment), which reports display,
// (for rewarded) the reward, and closes at once, reporting hidden.
package com.braviria.ads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.braviria.Braviria
import com.braviria.internal.ExceptionHolder

interface RewardedAdLoadCallback {
    fun onAdLoaded(ad: RewardedAd)
    fun onAdLoadFailed(error: AptError)
}

interface InterstitialAdLoadCallback {
    fun onAdLoaded(ad: InterstitialAd)
    fun onAdLoadFailed(error: AptError)
}

interface RewardedAdShowListener {
    fun onAdDisplayed(ad: RewardedAd)
    fun onAdClicked(ad: RewardedAd)
    fun onAdHidden(ad: RewardedAd) {}
    fun onAdDisplayFailed(ad: RewardedAd, error: AptError)
    fun onRewarded(ad: RewardedAd)
}

interface InterstitialAdShowListener {
    fun onAdDisplayed(ad: InterstitialAd)
    fun onAdClicked(ad: InterstitialAd)
    fun onAdHidden(ad: InterstitialAd)
    fun onAdDisplayFailed(ad: InterstitialAd, error: AptError)
}

abstract class FullscreenAd internal constructor(val request: AdRequest, private val rewarded: Boolean) {
    private var shown = false
    private var released = false

    fun canShowAd(): Boolean = !shown && !released

    fun release() {
        released = true
    }

    fun show(activity: Activity) {
        if (!canShowAd()) return onEvent(EVENT_FAILED, AptError(4, "Ad is not available"))
        shown = true
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                @Suppress("DEPRECATION")
                val cause = (resultData?.getSerializable("error") as? ExceptionHolder)?.exception
                onEvent(resultCode, AptError(3, cause?.message ?: "Couldn't show ad"))
            }
        }
        val data = Bundle().apply {
            putParcelable("callback", receiver)
            putBoolean("rewarded", rewarded)
        }
        val extras = Bundle().apply {
            putString("fragment", FullscreenAdFragment::class.java.name)
            putBundle("data", data)
        }
        activity.startActivity(
            Intent().setClassName(activity, "com.braviria.internal.ads.ui.BraviriaActivity").putExtra("extras", extras),
        )
    }

    internal abstract fun onEvent(event: Int, error: AptError)

    internal companion object {
        const val EVENT_DISPLAYED = 1
        const val EVENT_REWARDED = 2
        const val EVENT_FAILED = 3
        const val EVENT_HIDDEN = 4

        fun check(request: AdRequest): AptError? = when {
            !Braviria.instance.isInitialized() -> AptError(1, "Braviria SDK is not initialized")
            request.additionalData["instanceName"] == null -> AptError(2, "Instance name is missing")
            else -> null
        }
    }
}

class RewardedAd private constructor(request: AdRequest) : FullscreenAd(request, true) {
    private var listener: RewardedAdShowListener? = null

    fun setOnAdShowListener(listener: RewardedAdShowListener?) {
        this.listener = listener
    }

    override fun onEvent(event: Int, error: AptError) {
        val l = listener ?: return
        when (event) {
            EVENT_DISPLAYED -> l.onAdDisplayed(this)
            EVENT_REWARDED -> l.onRewarded(this)
            EVENT_HIDDEN -> l.onAdHidden(this)
            EVENT_FAILED -> l.onAdDisplayFailed(this, error)
        }
    }

    companion object {
        fun load(request: AdRequest, callback: RewardedAdLoadCallback) {
            check(request)?.let { return callback.onAdLoadFailed(it) }
            callback.onAdLoaded(RewardedAd(request))
        }
    }
}

class InterstitialAd private constructor(request: AdRequest) : FullscreenAd(request, false) {
    private var listener: InterstitialAdShowListener? = null

    fun setOnAdShowListener(listener: InterstitialAdShowListener?) {
        this.listener = listener
    }

    override fun onEvent(event: Int, error: AptError) {
        val l = listener ?: return
        when (event) {
            EVENT_DISPLAYED -> l.onAdDisplayed(this)
            EVENT_HIDDEN -> l.onAdHidden(this)
            EVENT_FAILED -> l.onAdDisplayFailed(this, error)
        }
    }

    companion object {
        fun load(request: AdRequest, callback: InterstitialAdLoadCallback) {
            check(request)?.let { return callback.onAdLoadFailed(it) }
            callback.onAdLoaded(InterstitialAd(request))
        }
    }
}

// Stand-in for the Braviria ads SDK's banner view (an ad service, not served here): an empty view of
// the banner's size. After the SDK's init a load with an instance name fills; attached to a window
// it is displayed, detached hidden; a tap reports a click and leaving the app.
package com.braviria.ads

import android.app.Activity
import android.widget.FrameLayout
import com.braviria.Braviria

interface BannerAdListener {
    fun onAdLoaded(view: BraviriaBannerView)
    fun onAdLoadFailed(view: BraviriaBannerView, error: AptError)
    fun onAdDisplayed(view: BraviriaBannerView)
    fun onAdDisplayFailed(view: BraviriaBannerView, error: AptError)
    fun onAdHidden(view: BraviriaBannerView)
    fun onAdClicked(view: BraviriaBannerView)
    fun onAdLeftApplication(view: BraviriaBannerView)
}

class BraviriaBannerView(activity: Activity, val adUnitId: String, val adSize: BraviriaAdSize) : FrameLayout(activity) {
    private var listener: BannerAdListener? = null
    private var loaded = false

    init {
        val density = resources.displayMetrics.density
        minimumWidth = (adSize.width * density).toInt()
        minimumHeight = (adSize.height * density).toInt()
        setOnClickListener {
            if (loaded) listener?.run {
                onAdClicked(this@BraviriaBannerView)
                onAdLeftApplication(this@BraviriaBannerView)
            }
        }
    }

    fun setAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun load(data: Map<String, Any?>) {
        val error = when {
            !Braviria.instance.isInitialized() -> AptError(1, "Braviria SDK is not initialized")
            data["instanceName"] == null -> AptError(2, "Instance name is missing")
            else -> null
        }
        if (error != null) return listener?.onAdLoadFailed(this, error) ?: Unit
        loaded = true
        listener?.onAdLoaded(this)
    }

    fun destroy() {
        loaded = false
        listener = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onAdDisplayed(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (loaded) listener?.onAdHidden(this)
    }
}

/*
 * Simulates banner and native ads. Both share simulateLoad, which after the configured delay
 * either builds the ad and reports it loaded, or reports no fill. The banner builds a tappable
 * view of the requested size. The native adapter marks itself ready and, on render, writes text
 * into whichever title, body and call-to-action views the app supplied. destroy drops a pending
 * load result on both.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline

import android.app.Application
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/** Answers a simulated load after the params' load time: filled, or no fill. */
private fun simulateLoad(handler: Handler, params: AdSimulationLoadParams, listener: () -> LoadableListener?, onFill: () -> Unit) {
    // Runs on the handler's thread after load_time milliseconds, 500 by default.
    handler.postDelayed({
        if (params.fill) {
            // onFill runs before onLoaded so the view or ready flag exists when the listener
            // reacts.
            onFill()
            // The listener is read through a lambda at callback time, so one set after load()
            // still gets the result.
            listener()?.onLoaded(AdapterLoadInfo("loomit", params.creativeId))
        } else {
            listener()?.onFailedToLoad(AdapterLoadError.NoFill)
        }
    }, params.loadTime)
}

/** A simulated banner: a coloured view of the requested size; tapping it is a click. */
internal class AdSimulationBannerAdapter(
    private val params: AdSimulationLoadParams,
    private val application: Application,
    private val size: BannerSize,
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun load() = simulateLoad(handler, params, { loadListener }) {
        // The size is in dp and is converted to pixels, truncated: 320x50 at density 2.0 becomes
        // 640x100 px.
        val density = application.resources.displayMetrics.density
        view = TextView(application).apply {
            text = "Simulated banner ${size.width}x${size.height}"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.rgb(0xF2, 0xC1, 0x4E))
            layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
            // Taps report a click through whichever showListener is set at that moment.
            setOnClickListener { showListener?.onClicked() }
        }
    }

    override fun destroy() {
        handler.removeCallbacksAndMessages(null)
        // Clears the built view along with any pending load.
        view = null
    }
}

/** A simulated native ad: fills the app's title, body and call-to-action views. */
internal class AdSimulationNativeAdapter(
    private val params: AdSimulationLoadParams,
    private val application: Application,
) : NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only by a filled load; cleared by destroy.
     */
    private var ready = false

    override fun load() = simulateLoad(handler, params, { loadListener }) { ready = true }

    override fun isReady(): Boolean = ready

    override suspend fun render(nativeView: NativeView, placement: String): Either<AdapterShowError, NativeAdapterView> {
        // Without a filled load, rendering fails instead of filling the views.
        if (!ready) return error(AdapterShowError.ShowFailed(message = "Simulated ad not loaded"))
        val components = mutableSetOf<NativeComponent>()
        // Only views the app supplied are filled, and each one adds its component to the reported
        // set; a missing title, body or button is skipped.
        nativeView.title?.let { it.text = "Simulated native ad"; components += NativeComponent.TITLE_LABEL }
        nativeView.body?.let { it.text = "Placement $placement"; components += NativeComponent.BODY_LABEL }
        nativeView.callToAction?.let { cta ->
            cta.text = "Open"
            cta.setOnClickListener { showListener?.onClicked() }
            components += NativeComponent.CALL_TO_ACTION_BUTTON
        }
        // onShowed fires on every successful render.
        showListener?.onShowed()
        // Returns the app's own root view with the components actually filled.
        return success(NativeAdapterView(nativeView.root, components))
    }

    override fun destroy() {
        handler.removeCallbacksAndMessages(null)
        ready = false
    }
}

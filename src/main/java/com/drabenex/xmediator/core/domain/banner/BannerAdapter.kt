package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

interface BannerAdapter {
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?

    /** The ad's view once loaded. */
    val view: View?

    /** True when the network reports impressions itself through onNetworkImpression. */
    val networkImpressionAware: Boolean get() = false

    fun load()
    fun destroy()
}

/** Banner sizes in dp. */
sealed class BannerSize(val width: Int, val height: Int) {
    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)
    class Custom(width: Int, height: Int) : BannerSize(width, height)
}

/*
 * Contract for a native-ad adapter. render fills the app's NativeView and returns the rendered
 * view with the set of components the network actually populated, or an AdapterShowError instead.
 * Unlike the other adapter calls, render suspends.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

enum class NativeComponent { TITLE_LABEL, BODY_LABEL, ADVERTISER_LABEL, ICON_IMAGE_VIEW, CALL_TO_ACTION_BUTTON, MEDIA_VIEW }

/** The rendered ad view and the components the network filled. */
class NativeAdapterView(val adView: View, val nativeComponents: Set<NativeComponent>)

interface NativeAdapter {
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?

    fun load()
    fun isReady(): Boolean
    suspend fun render(nativeView: NativeView, placement: String): Either<AdapterShowError, NativeAdapterView>
    fun destroy()
}

/*
 * Callback interfaces for ad events. Every method has an empty default body, so an implementer
 * overrides only the events it needs. AdListener adds show, click, dismiss, impression and reward
 * events to the two load events.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

interface LoadListener {
    fun onLoaded(result: LoadResult) {}
    fun onFailedToLoad(error: LoadError, result: LoadResult) {}
}

/** Events of one ad format; every placement of that format reports here. */
interface AdListener : LoadListener {
    fun onShowed(placementId: String) {}
    fun onFailedToShow(placementId: String, error: ShowError) {}
    fun onClicked(placementId: String) {}
    fun onDismissed(placementId: String) {}
    fun onImpression(impression: ImpressionData) {}
    fun onEarnedReward(placementId: String) {}
}

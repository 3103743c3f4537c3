/*
 * Shows the event viewer inside the suite. One coroutine at a time, held in listJob, fills a
 * vertical list with either the live stream of each placement's latest event or one snapshot of a
 * single placement's events. Tapping a latest-event row switches to that placement, and Back and
 * Delete return to the live list. A switch at the top turns event recording on and off. close
 * cancels the main-thread scope, which stops any running collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.view

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.SuiteScreen
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The event viewer: the latest event of each placement; a placement opens its events, newest first. */
internal class EventViewerScreen(private val activity: Activity) : SuiteScreen {
    /**
     * Main-thread scope, so the collectors below can touch views directly.
     */
    private val scope = MainScope()
    private val repository = CoreDependencies.eventViewerRepository
    private val placements = CoreDependencies.placementRepository
    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Cancelled before each new fill so an older collector can't redraw over the current view.
     */
    private var listJob: Job? = null
    /**
     * Null while the latest-events list is shown; set to the placement shown in detail.
     */
    var details: PlacementDetails? = null
        private set

    val toggle = Switch(activity).apply {
        text = "Record events"
        isChecked = XMediatorToggles.isDebuggingSuiteEventViewerEnabled()
        // Writes each change straight to the global event-viewer flag.
        setOnCheckedChangeListener { _, checked -> XMediatorToggles.eventViewerEnabled = checked }
    }
    override val view = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(toggle)
        addView(ScrollView(activity).apply { addView(list) })
    }

    init {
        // Fills the list as soon as the screen is built, before it is attached.
        showLatest()
    }

    private fun row(text: String) = TextView(activity).apply { this.text = text; setPadding(16, 16, 16, 16) }

    /**
     * Reads like "home · loaded · network", and falls back to the lowercased ad type when there is
     * no load result or no network name.
     */
    private fun ViewerEvent.describe() =
        "$placementId · ${type.name.lowercase()} · ${loadResult?.adNetworkLoadInfo()?.adNetworkName() ?: adType.name.lowercase()}"

    fun showLatest() {
        details = null
        listJob?.cancel()
        listJob = scope.launch {
            // Collects for as long as the job lives, so every new emission clears and redraws the
            // whole list.
            GetLatestEvents(repository, placements).execute().collect { events ->
                list.removeAllViews()
                if (events.isEmpty()) list.addView(row("No events yet"))
                // Each row opens that placement's details; showDetails cancels this collector.
                events.forEach { event -> list.addView(row(event.describe()).apply { setOnClickListener { showDetails(event.placementId) } }) }
            }
        }
    }

    fun showDetails(placementId: String) {
        listJob?.cancel()
        listJob = scope.launch {
            // first() takes one snapshot, so the detail view doesn't update as new events arrive.
            val events = GetPlacementDetails(repository, placements).execute(placementId).first()
            // With no events for the placement, falls back to the latest-events view.
            if (events.isEmpty()) return@launch showLatest()
            // The uuid and lifecycle id come from the first event in the list.
            val shown = PlacementDetails(placementId, events.first().uuid, events.first().lifecycleId, events)
            details = shown
            list.removeAllViews()
            // The header holds the placement id, the network name and the mediation name, with "-"
            // for any missing name.
            list.addView(row("$placementId · ${shown.adNetworkName ?: "-"} · ${shown.mediationName ?: "-"}"))
            shown.events.forEach { list.addView(row(it.describe())) }
            list.addView(Button(activity).apply { text = "Back"; setOnClickListener { showLatest() } })
            list.addView(Button(activity).apply {
                text = "Delete placement"
                // Marks the placement deleted in the placement repository, then returns to the
                // live list.
                setOnClickListener { placements.delete(placementId); showLatest() }
            })
        }
    }

    /**
     * Cancels every coroutine of this screen, including the current listJob.
     */
    override fun close() = scope.cancel()
}

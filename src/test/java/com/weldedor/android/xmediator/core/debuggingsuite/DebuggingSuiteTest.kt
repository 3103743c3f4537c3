/*
 * Robolectric tests of the debugging suite. Each UI test starts the SDK, opens the suite through
 * XMediatorAds, builds the activity that call launched, and then drives one screen: the ad-cache
 * inspector, the event viewer or the health check. Two tests need no UI: one checks when
 * SaveViewerEvent stores an event, and one checks how HealthCheckState is chosen. The SDK, its
 * cache and the toggles are process-wide state, so within each test the order of loads, idles and
 * clicks matters.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryInspectorScreen
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositorySectionCardView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.view.EventViewerScreen
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.view.HealthCheckScreen
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.idle
import com.weldedor.android.xmediator.core.internal.IdGenerator
import com.weldedor.android.xmediator.core.internal.SuspendableGate
import com.weldedor.android.xmediator.core.startSdk
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebuggingSuiteTest {
    /**
     * Takes the intent that openDebuggingSuite started from the application's shadow and builds
     * the activity from it, so the intent's extras reach the activity; a final idle lets its first
     * screen settle.
     */
    private fun openSuite(): DebuggingSuiteActivity {
        startSdk()
        XMediatorAds.openDebuggingSuite(RuntimeEnvironment.getApplication())
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The shipped config has only the simulated network: the Loomit suite opens.
        assertEquals(LoomitDebuggingSuiteActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun suiteOpensFromTheApiAndTheEngineProxy() {
        openSuite()
        // nextStartedActivity removes the intent it returns, so this reads the start made by the
        // proxy and not the one openSuite already took.
        XMediatorAdsProxy.openDebuggerSuite(RuntimeEnvironment.getApplication())
        idle()
        assertEquals(LoomitDebuggingSuiteActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun inspectorShowsTheLiveCacheRefreshesAndActsOnIt() {
        val activity = openSuite()
        val screen = activity.screen as AdRepositoryInspectorScreen
        // The load runs through the main looper, so only the idle below lets it finish and the
        // screen refresh run.
        XMediatorAds.rewarded.load("rewarded")
        idle(1000)
        // The 1 s refresh picked up the new cached ad.
        val rewarded = screen.cards.currentList.first { it.type.adType == AdType.REWARDED }
        assertEquals(1, rewarded.cacheCount)
        assertEquals("rewarded", rewarded.placements.single().id)
        // After a single load, the metrics summary JSON for the card's type must already contain a
        // fills key.
        assertTrue(screen.viewModel.metricsSummaryJson(rewarded.type)!!.contains("\"fills\""))

        val list = screen.view
        // An exact 20000 px height gives the RecyclerView room to bind the rewarded card without
        // any scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Adapter positions run one ahead of currentList, so a list index of 0 maps to position 1.
        val index = screen.cards.currentList.indexOf(rewarded) + 1
        val card = list.findViewHolderForAdapterPosition(index)!!.itemView as AdRepositorySectionCardView
        val content = card.findViewById<View>(com.drabenex.xmediator.core.R.id.contentContainer)
        assertEquals(View.GONE, content.visibility)
        // The header click expands the card. After the idle, a new layout pass rebinds the row, so
        // its view holder is looked up again instead of reusing card.
        card.findViewById<View>(com.drabenex.xmediator.core.R.id.headerRow).performClick()
        idle()
        list.layout(0, 0, 1080, 20000)
        val expanded = list.findViewHolderForAdapterPosition(index)!!.itemView
        assertEquals(View.VISIBLE, expanded.findViewById<View>(com.drabenex.xmediator.core.R.id.contentContainer).visibility)

        // Show opens a dialog. After it is dismissed, a second of refresh time must show the
        // rewarded cache emptied from 1 to 0.
        expanded.findViewById<View>(com.drabenex.xmediator.core.R.id.showButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        idle(1000)
        assertEquals(0, screen.cards.currentList.first { it.type.adType == AdType.REWARDED }.cacheCount)
    }

    @Test
    fun eventViewerListsPlacementsOpensDetailsAndHidesDeletedOnes() {
        val activity = openSuite()
        XMediatorAds.interstitial.load("interstitial")
        // Two seconds of looper time let the interstitial load produce events before the viewer
        // opens.
        idle(2000)
        val screen = EventViewerScreen(activity)
        activity.open(screen)
        idle()
        // The event-viewer toggle starts checked.
        assertTrue(screen.toggle.isChecked)
        screen.showDetails("interstitial")
        idle()
        assertEquals("interstitial", screen.details!!.placementId)
        // The network name must be loomit, the simulated network that the openSuite check relies
        // on.
        assertEquals("loomit", screen.details!!.adNetworkName)
        // The screen's second child holds the list as its first child. Button extends TextView, so
        // the cast of every child below holds, and clicking the last Button must remove each row
        // starting with the placement id.
        val list = (screen.view.getChildAt(1) as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) }.last { it is android.widget.Button }.performClick()
        idle()
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertFalse(rows.any { it.startsWith("interstitial") })
    }

    @Test
    fun healthCheckShowsItsStateAndKeepsTheAutoBadgeChoice() {
        val activity = openSuite()
        // Clears the shared health-check repository of issues left from startup or from earlier
        // tests, so the screen reports Ready.
        com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck.repository.clear()
        val screen = HealthCheckScreen(activity)
        activity.open(screen)
        idle()
        assertEquals("Ready", screen.stateText.text)
        assertEquals(View.VISIBLE, screen.autoBadge.visibility)
        // Flipping the switch and then building a second screen checks that the choice is kept
        // outside the first screen's views.
        screen.autoBadge.isChecked = !screen.autoBadge.isChecked
        idle()
        val again = HealthCheckScreen(activity)
        idle()
        assertEquals(screen.autoBadge.isChecked, again.autoBadge.isChecked)
    }

    @Test
    fun eventsAreSavedOnlyWithTheToggleOnAndTheSuiteOpenedOrTheGateOpen() = runBlocking {
        val repository = InMemoryEventViewerRepository()
        val suite = DebuggingSuiteRepository()
        val gate = SuspendableGate()
        // The repository, gate and suite state are fresh here, so only they and the global
        // XMediatorToggles decide whether an event is stored.
        val save = SaveViewerEvent(IdGenerator(), repository, gate, suite)
        val payload = EventPayload("s", "p", AdType.INTERSTITIAL, null, null)
        // Counts placements that have a latest event, taking the first emission of the flow.
        suspend fun saved() = repository.getPlacementsLatestEvents().first().size
        save.execute(null, null, ViewerEvent.Type.LOADED, payload)
        // With the gate closed and the suite never opened, the event is dropped.
        assertEquals(0, saved())
        gate.open = true
        save.execute(null, null, ViewerEvent.Type.LOADED, payload)
        // Opening the gate alone makes the same call store the event, so one placement is counted.
        assertEquals(1, saved())
        XMediatorToggles.eventViewerEnabled = false
        suite.setDebuggingSuiteOpened()
        // With the toggle off, an event for the new placement q is not stored, even though the
        // suite is opened and the gate is open.
        save.execute(null, null, ViewerEvent.Type.SHOWED, payload.copy(placementId = "q"))
        // Sets the global toggle back to true before the assertion, so a failure here does not
        // leave it off for other tests.
        XMediatorToggles.eventViewerEnabled = true
        assertEquals(1, saved())
    }

    @Test
    fun healthStateFollowsInitFailureAndIssueSeverity() {
        // Builds a one-issue map keyed i, with the given severity.
        fun issue(severity: HealthCheckIssueSeverity) = mapOf("i" to HealthCheckIssueState("i", severity, "t", "d"))
        assertTrue(HealthCheckState.of(emptyMap(), false) is HealthCheckState.Ready)
        assertTrue(HealthCheckState.of(issue(HealthCheckIssueSeverity.WARNING), false) is HealthCheckState.Warning)
        assertTrue(HealthCheckState.of(issue(HealthCheckIssueSeverity.ERROR), false) is HealthCheckState.Error)
        // An empty issue map gives Ready, a warning gives Warning and an error gives Error; true
        // as the second argument gives Error even with no issues.
        assertTrue(HealthCheckState.of(emptyMap(), true) is HealthCheckState.Error)
    }
}

/*
 * Helpers shared by the Robolectric mediation tests. idle advances the paused main looper's clock,
 * and waitFor alternates real sleeps with idling until a condition holds. startSdk sets up a fresh
 * activity, starts the SDK on it and returns the init result that arrived within one idled second.
 * RecordingListener turns each ad callback into a short string, so tests can compare whole event
 * sequences in order.
 */
package com.weldedor.android.xmediator.core

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.AdListener
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Advances the main looper's clock by ms and runs every task that falls due; with the default 0 it
 * runs only the tasks already due.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits for work on other threads, running the main looper meanwhile. */
fun waitFor(condition: () -> Boolean) {
    // The 5 s deadline is wall-clock time; each pass sleeps 10 ms so other threads can progress,
    // then idles 10 ms of looper time so the callbacks they post to the main thread also run.
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        idle(10)
    }
    // Checks once more after the loop, so a timeout fails the test instead of returning silently.
    assertTrue("condition not met in time", condition())
}

/** Starts the SDK with the shipped config on a new activity. */
fun startSdk(): Pair<Activity, InitResult> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var result: InitResult? = null
    // The callback only stores the result, and it is seen only after the looper has been idled
    // below.
    XMediatorAds.startWith(activity, "test-app-key") { result = it }
    idle(1000)
    // The !! throws a NullPointerException when init gave no result within that idled second.
    return activity to result!!
}

/** Records ad events as short strings. */
class RecordingListener : AdListener {
    val events = mutableListOf<String>()
    var loaded: LoadResult? = null
    var impression: ImpressionData? = null

    override fun onLoaded(result: LoadResult) { loaded = result; events += "loaded:${result.placementId}" }
    /**
     * A failed load also records its LoadResult, so tests can read it for either outcome.
     */
    override fun onFailedToLoad(error: LoadError, result: LoadResult) { loaded = result; events += "failed:$error" }
    override fun onShowed(placementId: String) { events += "showed" }
    override fun onFailedToShow(placementId: String, error: ShowError) { events += "showFailed:$error" }
    override fun onClicked(placementId: String) { events += "clicked" }
    override fun onDismissed(placementId: String) { events += "dismissed" }
    override fun onImpression(impression: ImpressionData) { this.impression = impression; events += "impression" }
    override fun onEarnedReward(placementId: String) { events += "reward" }
}

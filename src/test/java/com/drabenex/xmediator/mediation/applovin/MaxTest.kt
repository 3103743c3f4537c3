/*
 * Robolectric tests for the AppLovin MAX integration. The first checks that the two debugger
 * helpers leave the SDK instance with its creative and mediation debuggers enabled and shown. The
 * second follows an APS bid response from the MaxMediationAPS store into a MAX rewarded adapter.
 * That adapter is built through startNetworks, with one Recorder as its load, show and reward
 * listener, so the recorded order covers load, show, reward and dismissal.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.mediation.Recorder
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import com.drabenex.xmediator.mediation.applovin.max.openCreativeDebugger
import com.drabenex.xmediator.mediation.applovin.max.openMediationDebugger
import com.drabenex.xmediator.mediation.startNetworks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxTest {
    @Test
    fun debuggersOpen() {
        val app = RuntimeEnvironment.getApplication()
        openCreativeDebugger(app)
        openMediationDebugger(app)
        // The flags are read through a fresh getInstance call on the same application, so the test
        // passes only if the helpers changed that same SDK instance.
        val sdk = AppLovinSdk.getInstance(app)
        assertTrue(sdk.settings.isCreativeDebuggerEnabled && sdk.isCreativeDebuggerShown && sdk.isMediationDebuggerShown)
    }

    @Test
    fun apsResponseIsHeldUntilTheMaxNetworkPopsItOnce() = runBlocking {
        val (activity, networks) = startNetworks()
        val app = RuntimeEnvironment.getApplication()
        // An error is stored for the slot before the response, so the load must pick up the later
        // response rather than the earlier error.
        MaxMediationAPS.setAdError("slot-1", "old error")
        MaxMediationAPS.setAdResponse("slot-1", "bid-response")
        val keys = mapOf("ad_unit_id" to "max-rv", "aps_slot_id" to "slot-1")
        val rewarded = (networks("max").createRewardedAdapter(keys, app, WeakReference<Activity?>(activity)) as Either.Success).value
        val r = Recorder().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.onLoad()
        assertEquals("bid-response", MaxRewardedAd.getInstance("max-rv", activity).getLocalExtraParameter("amazon_ad_response"))
        // After the load the store has nothing left for slot-1, so the adapter removed the
        // response instead of only reading it.
        assertNull(MaxMediationAPS.popResponseFor("slot-1"))
        rewarded.onShowed(activity)
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), r.events)
    }
}

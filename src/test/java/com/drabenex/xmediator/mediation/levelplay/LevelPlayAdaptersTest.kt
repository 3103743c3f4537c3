/*
 * Robolectric tests for the LevelPlay adapters from the network that startNetworks returns under
 * levelplay. The first test loads a banner and a native ad, checks the load info, impression and
 * click they report, and renders the native ad into an app-supplied NativeView. The second test
 * follows one rewarded ad through LevelPlayAdPool. A first adapter holds the ad, and a second is
 * refused until the first is destroyed, after which it reuses the same ad. Finally, an AdQuality
 * block vetoes the next show and fires the expiry once.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.Recorder
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdKey
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdPool
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayRewardedAdOwner
import com.drabenex.xmediator.mediation.startNetworks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LevelPlayAdaptersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun bannerReportsItsImpressionAndNativeRendersIntoTheAppView() = runBlocking {
        val (activity, networks) = startNetworks()
        val lp = networks("levelplay")
        val ref = WeakReference<Activity?>(activity)
        val banner = (lp.createBannerAdapter(BannerSize.Phone, mapOf("ad_unit_id" to "lp-banner"), app, ref) as Either.Success).value
        val b = Recorder().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        banner.view!!.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), b.events)
        // subNetwork and the ecpm extra come from the load info sent with the loaded event. ecpm
        // is a Double, so it is compared with a small tolerance.
        assertEquals("ironSource", b.loadInfo!!.subNetwork)
        assertEquals(3.0, b.loadInfo!!.extras["ecpm"] as Double, 1e-9)

        val native = (lp.createNativeAdapter(mapOf("ad_unit_id" to "lp-native", "ad_space" to "feed"), app, ref) as Either.Success).value
        val n = Recorder().also { native.loadListener = it; native.showListener = it }
        native.load()
        assertTrue(native.isReady())
        val title = TextView(activity)
        val cta = Button(activity)
        // Only title, call to action and media are supplied, and the rendered set holds exactly
        // those three, so NativeView fields left unset are not reported as rendered.
        val view = NativeView(FrameLayout(activity), title = title, callToAction = cta, media = FrameLayout(activity))
        val rendered = (native.render(view, "feed") as Either.Success).value
        assertEquals(setOf(NativeComponent.TITLE_LABEL, NativeComponent.CALL_TO_ACTION_BUTTON, NativeComponent.MEDIA_VIEW), rendered.nativeComponents)
        // The title text comes from the ad and is written into the app's own TextView by render.
        assertEquals("Sponsored", title.text.toString())
        cta.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), n.events)
    }

    @Test
    fun pooledRewardedIsReusedThenVetoedAndItsExpiryReplayedOnce() = runBlocking {
        val (activity, networks) = startNetworks()
        val lp = networks("levelplay")
        val ref = WeakReference<Activity?>(activity)
        val keys = mapOf("ad_unit_id" to "lp-rv")
        val first = (lp.createRewardedAdapter(keys, app, ref) as Either.Success).value
        first.loadListener = Recorder()
        first.onLoad()
        // Acquiring with the adapter that loaded the ad as owner succeeds and exposes lastAdInfo,
        // whose auction id later identifies this ad.
        val pooled = (LevelPlayAdPool.acquireRewarded(LevelPlayAdKey("lp-rv", null), first as LevelPlayRewardedAdOwner) as Either.Success).value
        val auction = pooled.lastAdInfo!!.auctionId

        // While one adapter holds the ad no other gets it; released unshown, the next one is served at once.
        val second = (lp.createRewardedAdapter(keys, app, ref) as Either.Success).value
        val r = record(second)
        second.onLoad()
        first.onDestroy()
        second.onLoad()
        // The auction id is unchanged, so the second adapter got the same pooled ad rather than a
        // newly loaded one.
        assertEquals(auction, pooled.lastAdInfo!!.auctionId)
        second.onShowed(activity)
        assertEquals(listOf("failed:null:AD_IN_USE", "loaded", "showed", "impression", "reward", "dismissed"), r.events)
        // The impression extras carry that same auction id, tying the reported impression to the
        // pooled ad.
        assertEquals(auction, r.impression!!.extras["auction_id"])

        // AdQuality blocks the ad unit: the show is vetoed and the expiry waits for a listener, once.
        second.onLoad()
        AdQualityServiceProvider.service.block("lp-rv", "harmful creative")
        val expired = mutableListOf<String?>()
        val expirable = second as Expirable
        expirable.expirationListener = AdapterExpirationListener { expired += it.reason }
        // Both listeners append to one list, so its single entry shows the expiry was delivered
        // once in total across the two assignments.
        expirable.expirationListener = AdapterExpirationListener { expired += it.reason }
        second.onShowed(activity)
        assertEquals(listOf("harmful creative"), expired)
        // The show failure's reason is the fixed text Blocked by AdQuality, while the reason
        // passed to block reaches the expiry listener.
        assertEquals("showFailed:Blocked(reason=Blocked by AdQuality)", r.events.last())
        // Without ad_unit_id the network refuses to create a rewarded adapter.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), lp.createRewardedAdapter(emptyMap(), app, ref))
    }

    /**
     * Registers one Recorder as the load, show and reward listener, so all three kinds of callback
     * land in one ordered list.
     */
    private fun record(adapter: RewardedAdapter) = Recorder().also {
        adapter.loadListener = it
        adapter.showListener = it
        adapter.rewardListener = it
    }
}

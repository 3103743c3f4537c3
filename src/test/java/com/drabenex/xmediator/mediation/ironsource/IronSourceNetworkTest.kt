/*
 * Robolectric tests that drive the ironSource network adapter through the core adapter interfaces.
 * The first test seeds a consent preference and initialises the network. It then creates rewarded,
 * interstitial, banner and bidding banner adapters from that one network, each with a Recorder as
 * listener, and checks the ordered callbacks each one produces. The second test covers rejection
 * paths: a blank instance id, the choice of bidding adapter when a payload is given, one instance
 * id held by one banner at a time, and a rewarded load whose activity reference is empty.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.preference.PreferenceManager
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.Recorder
import com.drabenex.xmediator.mediation.startNetworks
import com.unity3d.ironsourceads.IronSourceAds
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
class IronSourceNetworkTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun demandOnlyAdsLoadShowAndReportThroughTheCoreListeners() = runBlocking {
        // commit writes synchronously, and it runs before startNetworks, so the consent string is
        // already in the default preferences when the network initialises.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_AddtlConsent", "2~35.89~dv.").commit()
        val (activity, networks) = startNetworks()
        val network = networks("ironsource")
        assertEquals(Either.Success(true), network.isInitialized(mapOf("app_key" to "is-key"), app))
        // Consent and metadata are applied at init: AC vendor 89 consented, do_not_sell, child-directed off.
        assertEquals(true, IronSourceAds.getConsent())
        assertEquals("true", IronSourceAds.getMetaData("do_not_sell"))
        assertEquals("false", IronSourceAds.getMetaData("is_child_directed"))
        assertEquals("false", IronSourceAds.getMetaData("is_deviceid_optout"))
        val ref = WeakReference<Activity?>(activity)

        val rewarded = (network.createRewardedAdapter(mapOf("instance_id" to "rv1"), app, ref) as Either.Success).value
        val rv = Recorder().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.onLoad()
        assertTrue(rewarded.isReady())
        rewarded.onShowed(activity)
        // A second show on the same rewarded adapter does not play the ad again: the list ends
        // with a single showFailed entry instead of another showed and reward.
        rewarded.onShowed(activity)
        assertEquals(listOf("loaded", "showed", "reward", "dismissed", "showFailed:ShowFailed(code=509, message=null, cause=null)"), rv.events)

        val interstitial = (network.createInterstitialAdapter(mapOf("instance_id" to "int1"), app, ref) as Either.Success).value
        val int = Recorder().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.onLoad()
        interstitial.onShowed(activity)
        assertEquals(listOf("loaded", "showed", "dismissed"), int.events)

        // This banner is never attached to a window, yet load plus a click on its view records
        // loaded, showed and clicked.
        val banner = (network.createBannerAdapter(BannerSize.Phone, mapOf("instance_id" to "b1"), app, ref) as Either.Success).value
        val bn = Recorder().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        banner.view!!.performClick()
        assertEquals(listOf("loaded", "showed", "clicked"), bn.events)

        // Bidding: the server bidder hands out the SDK's token; a payload selects the bidding banner.
        val token = (network as XMediatorIronSourceMediationNetwork).createBannerServerBidderAdapter()
        val params = ((token as Either.Success).value.getServerParams() as Either.Success<ServerBidderAdapterResponse>).value
        // Only non-blankness of buyer_uid is asserted, so any token the SDK hands out passes.
        assertTrue(params.bidderServerParameters["buyer_uid"].toString().isNotBlank())
        val bidding = (network.createBannerAdapter(BannerSize.Mrec, mapOf("instance_id" to "b2", "payload" to "adm"), app, ref) as Either.Success).value
        val bb = Recorder().also { bidding.loadListener = it; bidding.showListener = it }
        bidding.load()
        activity.setContentView(FrameLayout(activity).apply { addView(bidding.view) })
        bidding.view!!.performClick()
        assertEquals(listOf("loaded", "showed", "clicked"), bb.events)
        assertTrue(bb.loadInfo!!.creativeId!!.isNotEmpty())
    }

    @Test
    fun loadParamsInstanceUseAndMissingActivityAreReported() = runBlocking {
        val (activity, networks) = startNetworks()
        val network = networks("ironsource")
        val ref = WeakReference<Activity?>(activity)
        // A whitespace-only instance_id is treated as missing and gives InvalidConfiguration
        // instead of an adapter.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createRewardedAdapter(mapOf("instance_id" to " "), app, ref))
        assertTrue((network.createRewardedAdapter(mapOf("instance_id" to "rv9", "payload" to "p"), app, ref) as Either.Success).value
            is com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter)

        // One instance id serves one adapter at a time; it is free again after destroy.
        val first = banner(network, ref, "b9")
        val second = banner(network, ref, "b9")
        val recorder = Recorder().also { second.loadListener = it }
        first.load()
        // Only the second adapter is recorded. Its failed load leaves it usable, because the retry
        // on the same object after first.destroy is recorded as loaded.
        second.load()
        first.destroy()
        second.load()
        assertEquals(listOf("failed:null:ALREADY_LOADED", "loaded"), recorder.events)

        // Creating an adapter with an empty activity reference still succeeds. The missing
        // activity is reported only when load runs, as MISSING_ACTIVITY.
        val orphan = (network.createRewardedAdapter(mapOf("instance_id" to "rv8"), app, WeakReference(null)) as Either.Success<RewardedAdapter>).value
        val r = Recorder().also { orphan.loadListener = it }
        orphan.onLoad()
        assertEquals(listOf("failed:null:MISSING_ACTIVITY"), r.events)
    }

    /**
     * Creates a phone banner for the given instance id and unwraps the success. If creation
     * returned an error, the cast throws ClassCastException and the test fails.
     */
    private suspend fun banner(network: com.drabenex.xmediator.core.domain.mediation.MediationNetwork, ref: WeakReference<Activity?>, id: String): BannerAdapter =
        (network.createBannerAdapter(BannerSize.Phone, mapOf("instance_id" to id), app, ref) as Either.Success).value
}

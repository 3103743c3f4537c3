/*
 * Robolectric tests for ironSource custom network adapters for AppLovin, BidMachine, Braviria and
 * MRGS. A single object implements both the rewarded video and banner listener interfaces. It
 * appends every callback to the shared events list, keeps the creativeId extra when one is given,
 * and stores the banner view in a field. The first test runs the AppLovin rewarded adapter, then
 * the BidMachine banner, interstitial and rewarded adapters, against that listener. The other two
 * tests create rewarded videos by name through CustomAdUnits and drive the screens their shows
 * open.
 */
package com.ironsource.adapters

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.sdk.AppLovinSdk
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.adapters.applovin.rewarded.AppLovinRewardedAdapter
import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.adapters.bidmachine.BidMachineBannerAdapter
import com.ironsource.adapters.bidmachine.BidMachineInterstitialAdapter
import com.ironsource.adapters.bidmachine.BidMachineRewardedAdapter
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.internal.CustomAdUnits
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.MRGService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    private val events = mutableListOf<String>()
    private val listener = object : RewardedVideoAdListener, BannerAdListener {
        override fun onAdLoadSuccess() { events += "loaded" }
        // This overload records creativeId, so the test can check that every payload-backed load
        // reports the same creative.
        override fun onAdLoadSuccess(extraData: MutableMap<String, Any>) { events += "loaded:${extraData["creativeId"]}" }
        override fun onAdLoadSuccess(view: View, layoutParams: FrameLayout.LayoutParams) { events += "loaded" }
        override fun onAdLoadSuccess(view: View, layoutParams: FrameLayout.LayoutParams, extraData: MutableMap<String, Any>) {
            // Only this overload stores the view, which the test later attaches and clicks.
            banner = view
            events += "loaded:${extraData["creativeId"]}"
        }
        override fun onAdLoadFailed(errorType: AdapterErrorType, errorCode: Int, errorMessage: String) { events += "failed:$errorType:$errorCode" }
        override fun onAdOpened() { events += "opened" }
        override fun onAdShowSuccess() { events += "showSuccess" }
        override fun onAdShowFailed(errorCode: Int, errorMessage: String) { events += "showFailed:$errorMessage" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdStarted() { events += "started" }
        override fun onAdEnded() { events += "ended" }
        override fun onAdRewarded() { events += "rewarded" }
    }
    private var banner: View? = null
    /**
     * AdData with no server data and an empty map, used where a load or show carries no bid
     * payload.
     */
    private val noData = AdData(null, emptyMap())

    @Test
    @Config(application = Application::class)
    fun networkCallbacksBecomeAdUnitEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val appLovin = AppLovinRewardedAdapter(NetworkSettings(AppLovinAdapter(), null, JSONObject().put("zoneId", "z1")))
        AppLovinSdk.getInstance(activity).initializeSdk()
        appLovin.loadAd(noData, activity, listener)
        appLovin.showAd(noData, listener)
        assertEquals(listOf("loaded", "opened", "started", "ended", "rewarded", "closed"), events)

        events.clear()
        val settings = NetworkSettings(BidMachineAdapter(), null, null)
        val bid = AdData("bid-payload", emptyMap())
        // A banner load without a bid payload fails with NO_FILL and code 103, which becomes the
        // first recorded event.
        BidMachineBannerAdapter(settings).apply { loadAd(noData, activity, ISBannerSize.BANNER, listener) }
        BidMachineBannerAdapter(settings).loadAd(bid, activity, ISBannerSize.BANNER, listener)
        activity.setContentView(FrameLayout(activity).apply { addView(banner) })
        banner!!.performClick()
        BidMachineInterstitialAdapter(settings).apply { loadAd(bid, activity, listener); showAd(bid, listener) }
        BidMachineRewardedAdapter(settings).apply { loadAd(bid, activity, listener); showAd(bid, listener) }
        // The creative id is not fixed by the test, so it is read from the first successful load
        // and every later load must report the same one.
        val creative = events[1].substringAfter("loaded:")
        assertEquals(
            listOf("failed:ADAPTER_ERROR_TYPE_NO_FILL:103", "loaded:$creative", "opened", "clicked",
                "loaded:$creative", "opened", "closed", "loaded:$creative", "opened", "rewarded", "closed"),
            events,
        )
    }

    @Test
    @Config(application = Application::class)
    fun braviriaCustomRewardedVideoPlaysABraviriaAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = CustomAdUnits.createRewardedVideo("apptimism", "Braviria",
            JSONObject().put("appId", "brv-app"), JSONObject().put("cpmValue", "brv-inst"))
        video.loadAd(noData, activity, listener)
        assertTrue(video.isAdAvailable(noData))
        video.showAd(noData, listener)
        // The show only asks for an activity. The test builds that activity from the recorded
        // intent and idles the main looper so the ad runs to the end.
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Here rewarded follows closed, whereas the AppLovin adapter in the first test reports
        // rewarded before closed.
        assertEquals(listOf("loaded", "opened", "showSuccess", "closed", "rewarded"), events)
    }

    @Test
    fun mrgsCustomRewardedVideoPlaysTheSdkVideoCampaign() {
        StandinServer.start()
        MRGService.start(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = CustomAdUnits.createRewardedVideo("mrgs", "MRGS",
            JSONObject().put("advertisingId", 2), JSONObject().put("mrgs", "mrgs-inst"))
        // The load data carries adUnit set to rewarded, and the load finishes asynchronously, so
        // await polls until the listener has recorded an event.
        video.loadAd(AdData(null, mapOf("adUnit" to "rewarded")), activity, listener)
        await(video) { events.isNotEmpty() }
        video.showAd(noData, listener)
        shadowOf(Looper.getMainLooper()).idle()
        // The show adds a fragment tagged VideoAdsController to the activity, and its views are
        // found through the SDK's resource ids.
        val fragment = activity.fragmentManager.findFragmentByTag("VideoAdsController")
        val videoView = fragment.view!!.findViewById<android.widget.VideoView>(games.my.mrgs.advertising.R.id.video)
        // ShadowMediaPlayer needs media info registered for the data source before prepare. The
        // video view's prepared and completion listeners are then fired by hand to finish
        // playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val player = android.media.MediaPlayer().apply { setDataSource("v"); prepare() }
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        shadowOf(videoView).onCompletionListener.onCompletion(player)
        // Closing after completion records closed and then rewarded.
        fragment.view!!.findViewById<TextView>(games.my.mrgs.advertising.R.id.close_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "opened", "closed", "rewarded"), events)
        video.releaseMemory()
    }

    /**
     * Tries up to 1000 times, idling the main looper and sleeping 10 ms between checks, so about
     * 10 seconds of sleep pass before it throws AssertionError.
     */
    private fun await(video: BaseRewardedVideo<*>, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("not loaded: $video")
    }
}

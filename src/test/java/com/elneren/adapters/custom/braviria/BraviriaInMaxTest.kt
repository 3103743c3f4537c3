/*
 * Robolectric tests for BraviriaMediationAdapter as used by AppLovin MAX. The first test sets
 * system properties naming the adapter class, placement and app id, then loads and shows a MAX
 * rewarded ad and a MAX interstitial ad. Each show asks for another activity, which the helper
 * launches and runs. Both ads report into the shared events list through one listener. The test
 * then calls the adapter directly for an MREC view. The second test destroys an initialised
 * adapter and checks that a later load and show record nothing.
 */
package com.elneren.adapters.custom.braviria

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BraviriaInMaxTest {
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private val events = mutableListOf<String>()
    /**
     * The same object is also set on the interstitial, which uses only the general ad callbacks,
     * so rewarded can appear only after the rewarded show.
     */
    private val maxListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) { events += "loaded:${ad.networkName}" }
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) { events += "failed:${error.code}" }
        override fun onAdDisplayed(ad: MaxAd) { events += "displayed" }
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) { events += "displayFailed:${error.code}" }
        override fun onAdClicked(ad: MaxAd) { events += "clicked" }
        override fun onAdHidden(ad: MaxAd) { events += "hidden" }
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) { events += "rewarded" }
    }

    @After
    fun clear() = listOf("standin.max.adapter", "standin.max.app_id", "standin.max.placement").forEach { System.clearProperty(it) }

    @Test
    fun maxLoadsTheAdapterByNameAndShowsBraviriaAdsInBraviriaActivity() {
        System.setProperty("standin.max.adapter", BraviriaMediationAdapter::class.java.name)
        System.setProperty("standin.max.placement", "brv-instance")
        System.setProperty("standin.max.app_id", "brv-app")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rewarded = MaxRewardedAd.getInstance("max-brv", activity).apply { setListener(maxListener) }
        rewarded.loadAd()
        rewarded.showAd()
        // The show only requests an activity start. The ad completes when that activity is built
        // and run here, which is why displayed, rewarded and hidden are recorded before the
        // interstitial loads.
        runBraviriaActivity(activity)
        val interstitial = MaxInterstitialAd("max-brv-int", activity).apply { setListener(maxListener) }
        interstitial.loadAd()
        interstitial.showAd()
        runBraviriaActivity(activity)
        assertEquals(
            listOf("loaded:BraviriaMediationAdapter", "displayed", "rewarded", "hidden",
                "loaded:BraviriaMediationAdapter", "displayed", "hidden"),
            events,
        )

        // The ad view: loaded, then displayed on screen and clicked.
        val adapter = BraviriaMediationAdapter(AppLovinSdk.getInstance(activity))
        adapter.initialize(MaxAdapterInitializationParameters(Bundle().apply { putString("app_id", "brv-app") }, true, null, null), activity, null)
        var view: View? = null
        adapter.loadAdViewAd(params(), MaxAdFormat.MREC, activity, object : MaxAdViewAdapterListener {
            override fun onAdViewAdLoaded(v: View) { view = v; events += "viewLoaded" }
            override fun onAdViewAdLoadFailed(error: MaxAdapterError) { events += "viewFailed" }
            override fun onAdViewAdDisplayed() { events += "viewDisplayed" }
            override fun onAdViewAdDisplayFailed(error: MaxAdapterError) { events += "viewDisplayFailed" }
            override fun onAdViewAdClicked() { events += "viewClicked" }
            override fun onAdViewAdHidden() { events += "viewHidden" }
        })
        // The view is attached to the activity's content before the click. The last three events
        // show that displayed follows loaded and comes before the click.
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        view!!.performClick()
        assertEquals(listOf("viewLoaded", "viewDisplayed", "viewClicked"), events.takeLast(3))
    }

    @Test
    fun aLoadThatAnswersAfterDestroyIsDropped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = BraviriaMediationAdapter(AppLovinSdk.getInstance(activity))
        adapter.initialize(MaxAdapterInitializationParameters(Bundle().apply { putString("app_id", "brv-app") }, null, null, null), activity, null)
        // onDestroy runs before the load, so the load's answer reaches an already destroyed
        // adapter and neither load callback is recorded.
        adapter.onDestroy()
        adapter.loadInterstitialAd(params(), activity, object : MaxInterstitialAdapterListener {
            override fun onInterstitialAdLoaded() { events += "loaded" }
            override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { events += "failed" }
            override fun onInterstitialAdDisplayed() {}
            override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) {}
            override fun onInterstitialAdClicked() {}
            override fun onInterstitialAdHidden() {}
        })
        adapter.showInterstitialAd(params(), activity, null)
        assertEquals(emptyList<String>(), events)
    }

    /**
     * Built fresh for each call, with ad unit max-unit and the brv-instance placement that the
     * first test also sets as a system property.
     */
    private fun params() = MaxAdapterResponseParameters("max-unit", "brv-instance", null, 0L)

    /** Starts the screen the ad asked for, as the system would, and runs it. */
    @Suppress("UNCHECKED_CAST")
    private fun runBraviriaActivity(activity: Activity) {
        // Robolectric records startActivity instead of launching it. The intent is therefore taken
        // from the shadow, and its target class is built by reflection. Idling the main looper
        // then runs the work posted to it.
        val intent = shadowOf(activity).nextStartedActivity
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

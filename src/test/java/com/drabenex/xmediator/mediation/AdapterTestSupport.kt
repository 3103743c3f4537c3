package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.AdapterRewardListener
import com.weldedor.android.xmediator.core.internal.DefaultSdkInitializer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The test config: each adapter network by its class name, as the shipped config names Loomit. */
const val ADAPTERS_CONFIG = """{
  "networks": {
    "ironsource": { "class": "com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork",
      "params": { "app_key": "is-key", "ac_vendor_id": "89", "com_drabenex_xmediator_do_not_sell": true,
                  "com_drabenex_xmediator_is_child_directed": false } },
    "levelplay": { "class": "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediationNetwork",
      "params": { "app_key": "lp-key", "ad_reuse_enabled": "true" } },
    "max": { "class": "com.drabenex.xmediator.mediation.applovin.max.XMediatorMaxMediationNetwork" }
  },
  "placements": []
}"""

/** Starts the mediation core with the test config; returns the activity and the started networks. */
fun startNetworks(): Pair<Activity, (String) -> MediationNetwork> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val initializer = DefaultSdkInitializer { ADAPTERS_CONFIG }
    var done = false
    initializer.initialize(activity, "app", InitSettings(), { done = it.isSuccess }, {})
    val end = System.currentTimeMillis() + 5000
    while (!done && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue(done)
    return activity to { name -> initializer.registry!!.get(name)!! }
}

/** Records what an adapter tells the core, as short strings. */
class Recorder : LoadableListener, AdapterShowListener, AdapterRewardListener {
    val events = mutableListOf<String>()
    var loadInfo: AdapterLoadInfo? = null
    var impression: AdapterImpressionInfo? = null

    override fun onLoaded(info: AdapterLoadInfo) { loadInfo = info; events += "loaded" }
    override fun onFailedToLoad(cause: AdapterLoadError) { events += "failed:${cause.code}:${cause.message}" }
    override fun onShowed() { events += "showed" }
    override fun onClicked() { events += "clicked" }
    override fun onDismissed() { events += "dismissed" }
    override fun onFailedToShow(error: AdapterShowError) { events += "showFailed:$error" }
    override fun onNetworkImpression(info: AdapterImpressionInfo) { impression = info; events += "impression" }
    override fun onEarnReward() { events += "reward" }
}

/*
 * Drives the mediation SDK's public entry points end to end under Robolectric with a plain
 * Application: start-up, interstitial, rewarded and banner ads, consent strings, user properties
 * and the proxy the engine calls. Most tests begin with startSdk, read callbacks from a
 * RecordingListener's events, and move time or wait with idle and waitFor. The SDK objects are
 * shared statics such as XMediatorAds, CoreDependencies and HealthCheck. Some checks therefore
 * compare against a value taken beforehand or wait for a change instead of asserting at once.
 */
package com.weldedor.android.xmediator.core

import android.app.Application
import android.preference.PreferenceManager
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediationJobsTest {

    @Test
    fun startInitialisesTheConfigNetworksAndReportsTheCheck() {
        // Besides reporting success, start-up must leave IsInitializedChecked as the newest health
        // check event.
        val (_, result) = startSdk()
        assertTrue(result.isSuccess)
        assertTrue(XMediatorAds.isInitialized())
        assertTrue(HealthCheck.repository.getEvents().last() is HealthCheckEvent.IsInitializedChecked)
    }

    @Test
    fun interstitialFallsThroughTheWaterfallThenShowsAndReportsEachEvent() {
        val (activity, _) = startSdk()
        val listener = RecordingListener()
        XMediatorAds.interstitial.listener = listener
        XMediatorAds.interstitial.load("interstitial")
        idle(2000)
        // The higher eCPM entry answers no fill; the next one fills.
        val results = listener.loaded!!.instanceResults
        // The instance results keep both attempts in waterfall order, the failure as well as the
        // success.
        assertEquals(listOf("loomit-int-high", "loomit-int"), results.map { it.information.id })
        assertTrue(results[0] is InstanceResult.Failure && results[1] is InstanceResult.Success)
        assertTrue(XMediatorAds.interstitial.isReady("interstitial"))

        XMediatorAds.interstitial.show(activity, "interstitial")
        val dialog = ShadowDialog.getLatestDialog()
        // The ad is shown in a dialog. Clicking the first child of its content view counts as a
        // click, and dismissing the dialog closes the ad.
        dialog.findViewById<android.view.View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        dialog.dismiss()
        idle()
        assertEquals(listOf("loaded:interstitial", "showed", "impression", "clicked", "dismissed"), listener.events)
        assertEquals(0.0025, listener.impression!!.revenue, 1e-9)
        // Showing uses the ad up, so a second show without a new load must report NotReady to the
        // listener.
        assertFalse(XMediatorAds.interstitial.isReady("interstitial"))
        XMediatorAds.interstitial.show(activity, "interstitial")
        assertEquals("showFailed:${com.drabenex.xmediator.core.api.entities.ShowError.NotReady}", listener.events.last())
    }

    @Test
    fun rewardedGrantsTheRewardOnCloseAndACachedAdExpires() {
        val (activity, _) = startSdk()
        val listener = RecordingListener()
        XMediatorAds.rewarded.listener = listener
        XMediatorAds.rewarded.load("rewarded")
        idle(1000)
        XMediatorAds.rewarded.show(activity, "rewarded")
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // For rewarded ads, the reward comes after the impression and before dismissed, when the
        // dialog closes.
        assertEquals(listOf("loaded:rewarded", "showed", "impression", "reward", "dismissed"), listener.events)

        // A cached ad leaves the cache when its simulated expiration (1 h) passes.
        XMediatorAds.rewarded.load("rewarded")
        idle(1000)
        assertTrue(XMediatorAds.rewarded.isReady("rewarded"))
        // No show happens between the two checks, so only the passing time removes the ad from the
        // cache.
        idle(3_600_000)
        assertFalse(XMediatorAds.rewarded.isReady("rewarded"))
    }

    @Test
    fun bannerShowsTheLoadedAdViewAndReportsItsImpression() {
        val (activity, _) = startSdk()
        val banner = XMediatorAds.banner.create(activity, "banner", Banner.Size.Phone)
        val listener = RecordingListener()
        banner.listener = listener
        banner.load()
        idle(1000)
        assertEquals(listOf("loaded:banner", "impression"), listener.events)
        // The loaded ad view is added as the banner's only child.
        assertEquals(1, banner.childCount)
    }

    @Test
    fun aBannerDestroyedWhileLoadingShowsNothing() {
        val (activity, _) = startSdk()
        val banner = XMediatorAds.banner.create(activity, "banner", Banner.Size.Phone)
        val listener = RecordingListener()
        banner.listener = listener
        // The latest record for banner is captured before the load. waitFor then waits until the
        // load writes a new one, which marks the load as finished even though destroy came first.
        val before = CoreDependencies.networkStateStore.latest("banner")
        banner.load()
        banner.destroy()
        waitFor { CoreDependencies.networkStateStore.latest("banner") !== before }
        // Destroying during the load keeps every listener event and the ad view away from the
        // banner.
        assertEquals(emptyList<String>(), listener.events)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun consentIsStoredAndTheIabStringsFollowTheirRules() {
        // ConsentUtils later picks up values written to the default shared preferences, so the SDK
        // is given the application before any consent call.
        CoreDependencies.application = RuntimeEnvironment.getApplication()
        XMediatorAds.setConsentInformation(ConsentInformation(hasUserConsent = true))
        waitFor { XMediatorAds.consentInformation.hasUserConsent == true }
        // Without a CMP string, the app's own flag answers.
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertNull(ConsentUtils.tcString)
        assertEquals(-1, ConsentUtils.gdprApplies)

        // commit writes synchronously, so the getters below see the new values at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.9")
            .putString("IABTCF_VendorConsents", "0101")
            .putString("IABUSPrivacy_String", "1YNN")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()
        assertEquals("2~1.35~dv.9", ConsentUtils.acString)
        // In "2~1.35~dv.9", ids 1 and 35 sit in the consented list, while 9 comes after "dv." and
        // is only disclosed.
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        // Disclosed only is not consent.
        assertEquals(false, ConsentUtils.hasAcConsent(9))
        // The vendor consent string is read one character per vendor id, starting at 1. For
        // "0101", id 2 has consent, id 3 does not, and id 40, past the end, does not.
        assertEquals(true, ConsentUtils.hasTcConsent(2))
        assertEquals(false, ConsentUtils.hasTcConsent(3))
        assertEquals(false, ConsentUtils.hasTcConsent(40))
        // The US privacy string and the gdprApplies value come back exactly as stored.
        assertEquals("1YNN", ConsentUtils.usPrivacyString)
        assertEquals(1, ConsentUtils.gdprApplies)
    }

    @Test
    fun userPropertiesUpdateTheStoreAndTheHealthCheckHearsIt() {
        // Each change is followed by a waitFor on get(), so the test does not rely on a change
        // being visible right after the call.
        XMediatorAds.UserProperties.clear()
        waitFor { XMediatorAds.UserProperties.get().userId == null }
        XMediatorAds.UserProperties.setUserId("user-1")
        waitFor { XMediatorAds.UserProperties.get().userId == "user-1" }
        XMediatorAds.UserProperties.setCustomProperty("level", 7)
        waitFor { XMediatorAds.UserProperties.get().customProperties["level"] == 7 }
        // The health check must record a UserPropertiesChanged event carrying the new level.
        waitFor {
            HealthCheck.repository.getEvents().any { it is HealthCheckEvent.UserPropertiesChanged && it.properties.customProperties["level"] == 7 }
        }
        XMediatorAds.UserProperties.removeCustomProperty("level")
        waitFor { XMediatorAds.UserProperties.get().customProperties.isEmpty() }
        // Removing a custom property leaves the user id that was set earlier.
        assertEquals("user-1", XMediatorAds.userProperties.userId)

        // Quick calls reach the store in call order, so the last id stands.
        repeat(200) { XMediatorAds.UserProperties.setUserId("user-$it") }
        // done is set after the 200 id calls and serves as a marker. Once it is visible, all 200
        // id calls must have been applied in call order, so the id must be user-199.
        XMediatorAds.UserProperties.setCustomProperty("done", true)
        waitFor { XMediatorAds.UserProperties.get().customProperties["done"] == true }
        assertEquals("user-199", XMediatorAds.userProperties.userId)
    }

    @Test
    fun engineProxyStartsTheSdkAndPassesConsentAndPropertiesThrough() {
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        var dto: InitResultDto? = null
        // Starting through the proxy reports an InitResultDto through the UnityInitCallback; the
        // test waits for it and then requires success.
        XMediatorAdsProxy.startWith(activity, "2022.3.1", "test-app-key", InitSettingsDto(), object : UnityInitCallback {
            override fun onInitCompleted(result: InitResultDto) { dto = result }
        })
        waitFor { dto != null }
        assertTrue(dto!!.success)
        assertTrue(XMediatorAdsProxy.isInitialized())

        // doNotSell = true must come back from the consent getter, and the user id from the
        // properties getter.
        XMediatorAdsProxy.setConsentInformation(ConsentInformationDto(hasUserConsent = false, doNotSell = true))
        XMediatorAdsProxy.setUserId("engine-user")
        // The getters block until they ran on the main thread, so the engine calls them from its own thread.
        var consent: ConsentInformationDto? = null
        var userId: String? = null
        Thread {
            Thread.sleep(200)
            consent = XMediatorAdsProxy.getConsentInformation()
            userId = XMediatorAdsProxy.getUserProperties().userId
        }.start()
        // Waiting on userId is enough, because the thread assigns consent before it.
        waitFor { userId != null }
        assertEquals(true, consent!!.doNotSell)
        assertEquals("engine-user", userId)
    }
}

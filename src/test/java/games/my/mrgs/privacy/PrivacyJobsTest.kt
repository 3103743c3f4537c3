/*
 * Drives the public privacy API end to end under Robolectric, with a local StandinServer started
 * before each test and stopped after it. Each test configures an instance, waits for prepare,
 * starts the flow on a fresh activity, presses dialog buttons by their titles and then checks the
 * result kind, the listener's step log, the permissions and the facades. A new PrivacyImpl on the
 * same application stands for a later launch: it sees what earlier instances stored, such as the
 * cached settings in the "mrgsgdpr" preferences or an accepted agreement. The region and age
 * system properties are cleared around each test so an override from one test does not reach the
 * next.
 */
package games.my.mrgs.privacy

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.bus.CoreDelegates
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.privacy.PrivacyTests.activity
import games.my.mrgs.privacy.PrivacyTests.await
import games.my.mrgs.privacy.PrivacyTests.config
import games.my.mrgs.privacy.PrivacyTests.press
import games.my.mrgs.privacy.internal.MRGSPrivacyModule
import games.my.mrgs.privacy.internal.PrivacyImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop

import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandinServer

/** The privacy jobs as the engine calls them: prepare, the step chain, the failure alert, status and facades. */
@RunWith(RobolectricTestRunner::class)
class PrivacyJobsTest {
    /**
     * Nullable so a test can stop the server and drop it, and tearDown then has nothing to stop.
     */
    private var server: StandinServer? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // With no region override the server's default region applies, which the first test
        // expects to be DE.
        System.clearProperty("standin.region")
        server = StandinServer.start()
    }

    @After
    fun tearDown() {
        System.clearProperty("standin.region")
        System.clearProperty("standin.age")
        server?.stop()
    }

    /**
     * Wraps the answer in a one-element array so a null exception, meaning success, can be told
     * apart from no answer yet. Returns that exception or null.
     */
    private fun prepared(privacy: MRGSPrivacy, config: MRGSPrivacyConfig = config()): MRGSPrivacyException? {
        var answer: Array<MRGSPrivacyException?>? = null
        privacy.configure(app, config)
        privacy.prepare { answer = arrayOf(it) }
        await("prepare") { answer != null }
        return answer!![0]
    }

    /**
     * Returns a getter rather than the result, because the result arrives later. Callers poll it
     * in await until it is not null.
     */
    private fun started(privacy: MRGSPrivacy): () -> MRGSPrivacyResult? {
        var result: MRGSPrivacyResult? = null
        privacy.start(activity()) { result = it }
        return { result }
    }

    @Test
    fun prepareLoadsTheSettingsFromTheServerThenTheCacheThenTheDefaults() {
        // The privacy module must already be registered on the core service before any instance is
        // used.
        assertTrue((MRGService.getInstance() as MRGServiceImpl).modules.any { it is MRGSPrivacyModule })
        val privacy = MRGSPrivacy.getInstance()
        assertFalse(privacy.status.isReady)
        assertNull(prepared(privacy))
        assertTrue(privacy.status.isReady)
        assertEquals(MRGSPrivacyConfigSource.REMOTE, privacy.status.configSource)
        assertEquals("DE", privacy.status.region!!.country)

        // Offline on the next launch, the settings saved by the first run come back from the
        // cache. Prepare still reports CONFIG_UNAVAILABLE, because the server did not answer.
        server!!.stop()
        server = null
        val secondRun = PrivacyImpl()
        assertEquals(MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE, prepared(secondRun)!!.errorCode)
        assertEquals(MRGSPrivacyConfigSource.CACHE, secondRun.status.configSource)

        // Clearing those preferences removes the cache, so an offline first run can only fall back
        // to the defaults. commit writes at once, before the next prepare reads.
        app.getSharedPreferences("mrgsgdpr", 0).edit().clear().commit()
        val firstRunOffline = PrivacyImpl()
        assertEquals(MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE, prepared(firstRunOffline)!!.errorCode)
        assertEquals(MRGSPrivacyConfigSource.DEFAULTS, firstRunOffline.status.configSource)
    }

    @Test
    fun anAdultRunsEveryStepAndCompletesAndTheListenerHearsEachStep() {
        // The sandbox provider reports a verified player aged 25 (upper bound 27).
        PrivacyTests.registerSandbox("VERIFIED", 25)
        val privacy = PrivacyImpl()
        val listener = StepsHeard()
        privacy.listener = listener
        prepared(privacy)
        val result = started(privacy)
        // An adult sees two dialogs in turn, the user agreement and then the consent form.
        press("User agreement", BUTTON_POSITIVE)
        press("Your privacy", BUTTON_POSITIVE)
        await("the result") { result() != null }

        assertEquals(MRGSPrivacyResultKind.COMPLETED, result()!!.kind)
        // COPPA is skipped for an adult, while the other three steps apply, in the fixed order age
        // gate, COPPA, GDPR, CMP.
        assertEquals(listOf("ageGate:applied", "coppa:skipped", "gdpr:applied", "cmp:applied"), listener.heard)
        assertTrue(listener.statusChanges > 0)
        val permissions = result()!!.status!!.permissions
        assertEquals(true, permissions.canShowAds)
        assertEquals(true, permissions.canShowPersonalizedAds)

        assertFalse(permissions.isUnderage)
        assertTrue(permissions.canInitializeAdvertisingNetworks())
        assertEquals(1, privacy.gdpr.acceptedAgreement!!.version)
        assertEquals(MRGSPrivacyCmpEngine.UMP, privacy.cmp.engine)
        assertTrue(privacy.cmp.isConsentCollected)
        // The preferences callback gets null when the form closes without error. Pressing the
        // negative button there withdraws consent to personalized ads.
        var preferencesClosed = false
        privacy.cmp.showPreferences(activity()) { preferencesClosed = it == null }
        press("Your privacy", BUTTON_NEGATIVE)
        await("the preferences") { preferencesClosed }
        assertEquals(false, privacy.status.permissions.canShowPersonalizedAds)

        // The next start: the agreement and the consent were given, so no form is shown again.
        val dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        // The dialog count taken just before is compared after the second run to prove that no
        // dialog opened.
        val again = PrivacyImpl()
        prepared(again)
        val second = started(again)
        await("the second result") { second() != null }
        assertEquals(MRGSPrivacyResultKind.COMPLETED, second()!!.kind)
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
        // After reset the stored agreement and the chosen engine are gone.
        again.reset()
        assertNull(again.gdpr.acceptedAgreement)
        assertEquals(MRGSPrivacyCmpEngine.NONE, again.cmp.engine)
    }

    @Test
    fun withTheConfigsUnderAgeTagAStoreVerifiedAdultGetsTheConsentFormAndConsentIsCollectedOnTheAnswer() {
        // The age comes from the property here instead of the sandbox provider.
        System.setProperty("standin.age", "verified:25-27")
        val privacy = PrivacyImpl()
        val listener = StepsHeard()
        privacy.listener = listener
        // With the config's under-age tag set to false, the consent form is shown. Consent counts
        // as collected only after it is answered, not when the form opens.
        prepared(privacy, config { cmp.ump.setTagForUnderAgeOfConsent(false) })
        val result = started(privacy)
        press("User agreement", BUTTON_POSITIVE)
        await("the consent form") { PrivacyTests.titleOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()) == "Your privacy" }
        assertFalse(privacy.cmp.isConsentCollected)
        press("Your privacy", BUTTON_POSITIVE)
        await("the result") { result() != null }
        assertEquals(listOf("ageGate:applied", "coppa:skipped", "gdpr:applied", "cmp:applied"), listener.heard)
        assertEquals(MRGSPrivacyCmpEngine.UMP, privacy.cmp.engine)
        assertTrue(privacy.cmp.isConsentCollected)
    }

    @Test
    fun didomiAsksThePlayerWhenItIsTheChosenEngine() {
        val privacy = PrivacyImpl()
        // Only the CMP step is on, with Didomi chosen explicitly. Its form is the dialog titled
        // "We value your privacy".
        prepared(privacy, config {
            allStepsOff()
            cmp.setEnabled(true).setEngine(MRGSPrivacyCmpEngineSelection.DIDOMI).didomi.setApiKey("key")
        })
        val result = started(privacy)
        press("We value your privacy", BUTTON_POSITIVE)
        await("the result") { result() != null }
        assertEquals(MRGSPrivacyResultKind.COMPLETED, result()!!.kind)
        assertEquals(MRGSPrivacyCmpEngine.DIDOMI, privacy.cmp.engine)
        assertEquals(true, privacy.status.cmp.isCollected)
    }

    @Test
    fun aChildSkipsTheAgreementAndTheConsentFormAndNoConsentIsReported() {
        // A supervised player aged 8.
        PrivacyTests.registerSandbox("SUPERVISED", 8)
        val consent = mutableListOf<ConsentStatus>()
        // Unconfined runs the collector at once on the emitting thread. Dropping as many values as
        // the replay cache holds skips old emissions, so only consent reported by this run is
        // counted.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val bus = CoreDelegates.onConsentChanged
        scope.launch { bus.drop(bus.replayCache.size).collect { consent += it } }

        val privacy = PrivacyImpl()
        val listener = StepsHeard()
        privacy.listener = listener
        prepared(privacy)
        val result = started(privacy)
        await("the result") { result() != null }
        // Cancelled once the result is in, so the collector does not outlive the test.
        scope.cancel()

        assertEquals(MRGSPrivacyResultKind.COMPLETED, result()!!.kind)
        assertEquals(listOf("ageGate:skipped", "coppa:skipped", "gdpr:skipped", "cmp:skipped"), listener.heard)
        // Exactly one consent value, AGE_RESTRICTED, is sent, even though every step was skipped.
        assertEquals(listOf(ConsentStatus.AGE_RESTRICTED), consent)
        assertTrue(result()!!.status!!.permissions.isUnderage)
        assertEquals(false, result()!!.status!!.permissions.canShowAds)
    }

    @Test
    fun aRestrictedChildIsStoppedAgainOnTheNextLaunch() {
        // In the US with only COPPA on and restricting, the first launch answers the age check
        // with the negative button and then meets "Not available". The second launch must reach
        // "Not available" without being asked again, and both launches must end with the same
        // kind.
        System.setProperty("standin.region", "US")
        val kinds = (1..2).map { launch ->
            val privacy = PrivacyImpl()
            prepared(privacy, config { allStepsOff(); coppa.setEnabled(true).setRestrictEnabled(true) })
            val result = started(privacy)
            if (launch == 1) press("Age check", BUTTON_NEGATIVE)
            press("Not available", BUTTON_POSITIVE)
            await("the result") { result() != null }
            result()!!.kind
        }
        assertEquals(kinds[0], kinds[1])
    }

    @Test
    fun withTheServerDownARequiredConfigAsksTheNoConnectionAlertAndEachButtonLeadsOn() {
        // With the server down and the remote config required, the flow stops on the "No
        // connection" alert. Its negative button ends the flow as FAILED with ABORTED_BY_USER.
        server!!.stop()
        val privacy = PrivacyImpl()
        prepared(privacy, config(MRGSPrivacyRemoteConfigRequirement.REQUIRED) { allStepsOff() })
        val exit = started(privacy)
        press("No connection", BUTTON_NEGATIVE)
        await("the result") { exit() != null }
        assertEquals(MRGSPrivacyResultKind.FAILED, exit()!!.kind)
        assertEquals(MRGSPrivacyErrorCode.ABORTED_BY_USER, exit()!!.exception!!.errorCode)

        // The same instance is started again, and the server must be up before the positive button
        // is pressed. The retry then loads the settings remotely and completes.
        val retry = started(privacy)
        server = StandinServer.start()
        press("No connection", BUTTON_POSITIVE)
        await("the result") { retry() != null }
        assertEquals(MRGSPrivacyResultKind.COMPLETED, retry()!!.kind)
        assertEquals(MRGSPrivacyConfigSource.REMOTE, retry()!!.status!!.configSource)
    }

    @Test
    fun withReportOnlyNobodyIsAskedAndTheFlowFailsWithTheMissingSettings() {
        // With REPORT_ONLY no alert appears, and the flow fails directly with CONFIG_UNAVAILABLE.
        server!!.stop()
        val privacy = PrivacyImpl()
        prepared(privacy, config(MRGSPrivacyRemoteConfigRequirement.REQUIRED) {
            setFailureResolution(MRGSPrivacyFailureResolution.REPORT_ONLY)
            allStepsOff()
        })
        val result = started(privacy)
        await("the result") { result() != null }
        assertEquals(MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE, result()!!.exception!!.errorCode)
    }

    @Test
    fun statusFacadesResetAndCapabilities() {
        // A US region makes CCPA apply. Sharing starts allowed, and turning it off shows in both
        // the facade and the status.
        System.setProperty("standin.region", "US")
        val privacy = PrivacyImpl()
        prepared(privacy, config { allStepsOff() })
        assertEquals(listOf(MRGSPrivacyStep.AGE_GATE, MRGSPrivacyStep.COPPA, MRGSPrivacyStep.GDPR, MRGSPrivacyStep.CMP), privacy.capabilities)
        assertTrue(privacy.status.ccpa.isApplicable)
        assertTrue(privacy.ccpa.isSharingAllowed)
        assertTrue(privacy.ccpa.shouldShowButton())
        privacy.ccpa.setSharingAllowed(false)
        assertFalse(privacy.ccpa.isSharingAllowed)
        assertFalse(privacy.status.ccpa.isSharingAllowed)
        // With CMP off no engine is chosen, so the notice cannot be shown and reports
        // NOT_SUPPORTED. The GDPR document call reports the same code.
        assertEquals(MRGSPrivacyCmpEngine.NONE, privacy.cmp.engine)
        var noticeError: MRGSPrivacyException? = null
        privacy.cmp.showNotice(activity()) { noticeError = it }
        assertEquals(MRGSPrivacyErrorCode.NOT_SUPPORTED, noticeError!!.errorCode)
        var documentError: MRGSPrivacyException? = null
        privacy.gdpr.showDocument(MRGSPrivacyDocumentKind.PRIVACY_POLICY) { documentError = it }
        assertEquals(MRGSPrivacyErrorCode.NOT_SUPPORTED, documentError!!.errorCode)
        assertEquals("notDetermined", privacy.status.att.authorizationStatusReadable)

        // Refused while the flow runs (here: waiting on the no-connection alert), clearing otherwise.
        server!!.stop()
        val running = PrivacyImpl()
        prepared(running, config(MRGSPrivacyRemoteConfigRequirement.REQUIRED) { allStepsOff() })
        started(running)
        await("the alert") { PrivacyTests.titleOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()) == "No connection" }
        // Reset is refused here because the flow is still waiting on the alert, so this instance
        // stays ready.
        running.reset()
        assertTrue(running.status.isReady)
        // On the idle instance reset clears readiness and drops back to the default settings.
        privacy.reset()
        assertFalse(privacy.status.isReady)
        assertEquals(MRGSPrivacyConfigSource.DEFAULTS, privacy.status.configSource)
    }

    /** Holds what it hears; PrivacyImpl keeps its listener weakly, so each test keeps this one to its last check. */
    private class StepsHeard : MRGSPrivacyListener {
        /**
         * Each entry is "step:logName", for example "gdpr:applied".
         */
        val heard = mutableListOf<String>()
        var statusChanges = 0
        override fun onStatusChanged(status: MRGSPrivacyStatus) { statusChanges++ }
        override fun onStepFinished(step: MRGSPrivacyStep, result: MRGSPrivacyStepResult) { heard += "$step:${result.logName}" }
    }

    /**
     * Turns every step off so a test can turn on only the step it checks.
     */
    private fun MRGSPrivacyConfig.Builder.allStepsOff() {
        ageGate.setEnabled(false)
        coppa.setEnabled(false)
        gdpr.setEnabled(false)
        cmp.setEnabled(false)
    }
}

/*
 * Tests the flow engine directly with fake step handlers, without the public API. run builds a
 * PrivacyFlow from the handlers and starts it at index 0 with a fresh AgeGateFlow. Its report
 * callback logs each step's outcome and returns false, so no step is held. Fake handlers and that
 * callback write to one shared log, so the assertions check the exact order of run, apply and
 * report. Other tests cover the hold with its timeout, the settings timeout against a slow server,
 * CMP engine selection and a consent platform's init timeout.
 */
package games.my.mrgs.privacy

import android.app.Activity
import android.content.Context
import android.os.Looper
import games.my.mrgs.MRGSError
import games.my.mrgs.gdpr.internal.GdprPrivacyBridge
import games.my.mrgs.privacy.PrivacyTests.activity
import games.my.mrgs.privacy.PrivacyTests.config
import games.my.mrgs.privacy.internal.AgeGateFlow
import games.my.mrgs.privacy.internal.ApplicabilityState
import games.my.mrgs.privacy.internal.CancelledResult
import games.my.mrgs.privacy.internal.CmpSetupOptions
import games.my.mrgs.privacy.internal.CmpPrivacyStep
import games.my.mrgs.privacy.internal.DeniedResult
import games.my.mrgs.privacy.internal.DidomiConsentSource
import games.my.mrgs.privacy.internal.ErrorResult
import games.my.mrgs.privacy.internal.FailureAlertFlow
import games.my.mrgs.privacy.internal.PendingResult
import games.my.mrgs.privacy.internal.PrivacyImpl
import games.my.mrgs.privacy.internal.PrivacyFlow
import games.my.mrgs.privacy.internal.PrivacyFlowController
import games.my.mrgs.privacy.internal.PrivacyResultImpl
import games.my.mrgs.privacy.internal.PrivacyStepHandler
import games.my.mrgs.privacy.internal.ReadyResult
import games.my.mrgs.privacy.internal.ReportBase
import games.my.mrgs.privacy.internal.SkippedResult
import games.my.mrgs.privacy.internal.UmpConsentProvider
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer


/** The flow's rules: step order, each outcome's effect on the chain, the hold, CMP engine selection, timeouts. */
@RunWith(RobolectricTestRunner::class)
class PrivacyRulesTest {
    /**
     * Shared by every Step, as an inner class, and by run's callback. Cleared between the
     * sub-cases of a test.
     */
    private val log = mutableListOf<String>()

    /**
     * A fake handler that logs its calls and reports a fixed outcome at once. A null outcome is
     * only for steps expected never to run, since run would throw on it.
     */
    private inner class Step(
        private val step: MRGSPrivacyStep,
        private val outcome: ReportBase?,
        private val needed: Boolean = true,
        private val skipForAnswers: Boolean = false,
    ) : PrivacyStepHandler {
        override fun getStep() = step
        override fun isNeeded() = needed
        // Returning true makes the flow call apply instead of run and report the step as skipped.
        override fun isApplicable(flow: AgeGateFlow) = skipForAnswers
        override fun apply(flow: AgeGateFlow) { log += "apply $step" }
        override fun run(flow: AgeGateFlow, callback: (ReportBase) -> Unit) { log += "run $step"; callback(outcome!!) }
    }

    private fun run(vararg steps: PrivacyStepHandler, config: MRGSPrivacyConfig = config()): PrivacyResultImpl? {
        var result: PrivacyResultImpl? = null
        // The callback's third argument is the resume function. Returning false tells the flow to
        // go on without holding.
        PrivacyFlow(steps.toList()).runStep(0, AgeGateFlow(config, null, activity(), FailureAlertFlow()), { step, r, _ ->
            log += "$step ${r.logName}"
            false
        }) { result = it }
        // Runs anything the flow posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun stepsRunInOrderAndOnlyDeclinedRestrictedAndFailedEndTheChain() {
        val done = run(
            Step(MRGSPrivacyStep.AGE_GATE, ReadyResult.INSTANCE),
            Step(MRGSPrivacyStep.COPPA, CancelledResult.INSTANCE),
            Step(MRGSPrivacyStep.GDPR, null, skipForAnswers = true),
            Step(MRGSPrivacyStep.CMP, null, needed = false),
        )
        assertEquals(MRGSPrivacyResultKind.COMPLETED, done!!.kind)
        // Trace: READY is logged as applied and CANCELLED as not applicable, and both let the
        // chain go on. GDPR only has apply called. CMP, not needed, is skipped with neither run
        // nor apply, and the flow completes.
        assertEquals(listOf("run ageGate", "ageGate applied", "run coppa", "coppa not applicable",
            "apply gdpr", "gdpr skipped", "cmp skipped"), log)

        log.clear()
        // A step disabled in the config is applied and reported as skipped instead of being run.
        val off = run(Step(MRGSPrivacyStep.GDPR, null), Step(MRGSPrivacyStep.CMP, SkippedResult.INSTANCE), config = config { gdpr.setEnabled(false) })
        assertEquals(listOf("apply gdpr", "gdpr skipped", "run cmp", "cmp skipped"), log)
        assertEquals(MRGSPrivacyResultKind.COMPLETED, off!!.kind)

        // DENIED ends the chain as DECLINED and PENDING as RESTRICTED, both at COPPA. The log then
        // holds only "run coppa" and its report, so GDPR never ran.
        for ((outcome, kind) in listOf(DeniedResult.INSTANCE to MRGSPrivacyResultKind.DECLINED, PendingResult.INSTANCE to MRGSPrivacyResultKind.RESTRICTED)) {
            log.clear()
            val ended = run(Step(MRGSPrivacyStep.COPPA, outcome), Step(MRGSPrivacyStep.GDPR, ReadyResult.INSTANCE))
            assertEquals(kind, ended!!.kind)
            assertEquals(MRGSPrivacyStep.COPPA, ended.step)
            assertEquals(2, log.size)
        }
        // An error ends the chain as FAILED with STEP_FAILED. Its message names the step and the
        // MRGSError's domain and code as "[X:7]".
        val failed = run(Step(MRGSPrivacyStep.GDPR, ErrorResult(MRGSError("X", 7, null))), Step(MRGSPrivacyStep.CMP, ReadyResult.INSTANCE))
        assertEquals(MRGSPrivacyResultKind.FAILED, failed!!.kind)
        assertEquals(MRGSPrivacyErrorCode.STEP_FAILED, failed.exception!!.errorCode)
        assertEquals("Privacy step 'gdpr' failed: [X:7]", failed.exception!!.message)
    }

    @Test
    fun aHeldStepWaitsForTheAppOrThirtySeconds() {
        val flow = PrivacyFlow(listOf(Step(MRGSPrivacyStep.AGE_GATE, ReadyResult.INSTANCE)))
        var resume: () -> Unit = {}
        var resumed: PrivacyResultImpl? = null
        // Returning true holds the flow after the step, and the result waits until the stored
        // resume function is called.
        flow.runStep(0, AgeGateFlow(config(), null, activity(), FailureAlertFlow()), { _, _, go -> resume = go; true }) { resumed = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(resumed)
        resume()
        assertEquals(MRGSPrivacyResultKind.COMPLETED, resumed!!.kind)

        var timedOut: PrivacyResultImpl? = null
        // Without a resume, nothing arrives after 29 seconds, and the result has completed after
        // 31.
        flow.runStep(0, AgeGateFlow(config(), null, activity(), FailureAlertFlow()), { _, _, _ -> true }) { timedOut = it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertNull(timedOut)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MRGSPrivacyResultKind.COMPLETED, timedOut!!.kind)
    }

    @Test
    fun settingsLateAfterTheirTimeoutAreNotWaitedFor() {
        val server = StandinServer.start()
        // The settings endpoint answers after 3 seconds, longer than the 1.0 second remote timeout
        // set by PrivacyTests.config.
        StandinServer.register("/gdpr/compliance/") { Thread.sleep(3000); StandinServer.Response.json(200, "{\"response\":{}}") }
        try {
            val privacy = PrivacyImpl()
            var error: Array<MRGSPrivacyException?>? = null
            privacy.configure(RuntimeEnvironment.getApplication(), config())
            privacy.prepare { error = arrayOf(it) }
            PrivacyTests.await("prepare") { error != null }
            // The late settings are not waited for: prepare reports the timeout and the defaults
            // stay in use.
            assertEquals("Privacy settings did not arrive within 1.0 seconds", error!![0]!!.message)
            assertEquals(MRGSPrivacyConfigSource.DEFAULTS, privacy.status.configSource)
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop()
        }
    }

    @Test
    fun cmpEngineSelection() {
        val ump = UmpConsentProvider()
        val didomi = DidomiConsentSource()
        val both = CmpPrivacyStep({ listOf(ump, didomi) })
        // Builds applicability as the server would send it, with 1 or 0 for whether each platform
        // should show.
        fun state(showUmp: Int, showDidomi: Int) =
            ApplicabilityState(GdprPrivacyBridge.Applicability(JSONObject().put("showUmp", showUmp).put("showDidomi", showDidomi)))
        fun engine(e: MRGSPrivacyCmpEngineSelection) = config { cmp.setEngine(e) }

        // NONE selects nothing even when both platforms should show. An explicit choice wins over
        // the server's flags, such as DIDOMI with only showUmp set.
        assertNull(both.selectPlatform(engine(MRGSPrivacyCmpEngineSelection.NONE), state(1, 1)))
        assertSame(didomi, both.selectPlatform(engine(MRGSPrivacyCmpEngineSelection.DIDOMI), state(1, 0)))
        assertSame(ump, both.selectPlatform(engine(MRGSPrivacyCmpEngineSelection.UMP), state(0, 1)))
        val auto = engine(MRGSPrivacyCmpEngineSelection.AUTO)
        // AUTO takes UMP when both are allowed or when there is no state at all, and Didomi when
        // only Didomi is allowed. With Didomi the only platform, it is chosen even when both flags
        // are 0.
        assertSame(ump, both.selectPlatform(auto, state(1, 1)))
        assertSame(didomi, both.selectPlatform(auto, state(0, 1)))
        assertSame(ump, both.selectPlatform(auto, null))
        assertSame(didomi, CmpPrivacyStep({ listOf(didomi) }).selectPlatform(auto, state(0, 0)))
    }

    /** A consent platform that answers only when told to. */
    private class SilentPlatform : PrivacyFlowController {
        var finish: ((MRGSPrivacyException?) -> Unit)? = null
        override fun initialize(context: Context, activity: Activity?, options: CmpSetupOptions, onFinish: (MRGSPrivacyException?) -> Unit) { finish = onFinish }
        override fun show(host: Activity, onFinish: (MRGSPrivacyException?) -> Unit) = onFinish(null)
        override fun showAgreement(host: Activity, onFinish: (MRGSPrivacyException?) -> Unit) = onFinish(null)
        override fun isShown() = false
        override fun isRequired() = false
        override fun isCompleted() = false
        override fun getTagForUnderAge(): Boolean? = null
        override fun isBlocked() = false
        override fun getAccepted(): Boolean? = null
        override fun onReady(listener: () -> Unit) {}
        override fun reset() {}
        override fun getTag() = "ump"
    }

    @Test
    fun aConsentPlatformGetsItsInitTimeoutAndALateSuccessIsKept() {
        val platform = SilentPlatform()
        val step = CmpPrivacyStep({ listOf(platform) })
        val answers = mutableListOf<MRGSPrivacyException?>()
        // Sets a 15 second init timeout.
        val options = CmpPrivacyStep.buildSettings(config { cmp.setInitTimeoutSeconds(15) }, null)
        step.startPlatform(platform, options, activity(), null) { answers += it }
        // No answer after 14 seconds, and one STEP_FAILED answer after 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(0, answers.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MRGSPrivacyErrorCode.STEP_FAILED, answers.single()!!.errorCode)

        // A success that arrives after the timeout is still kept. Starting again therefore answers
        // null as soon as the looper runs, without another wait.
        platform.finish!!(null)
        step.startPlatform(platform, options, activity(), null) { answers += it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, answers.size)
        assertNull(answers[1])
    }
}

/*
 * Records progress flags from SDK startup and runs watchdog timers on the main looper. A failed
 * self-diagnostic test is reported when an expected later step does not arrive in time. Each start
 * call (core initialization, lifecycle subscription, applicationRun) posts a delayed Runnable
 * using that test's checkTime. The matching completion call (initialization finished, app start,
 * run request) removes the Runnable. If the delay passes first, the Runnable calls
 * onTestFailedListener with the test, a message and a snapshot of every flag; flags only change
 * from false to true, so the snapshot shows how far each stage got.
 */
package games.my.mrgs.internal.diagnostics

import android.os.Handler
import android.os.Looper
import games.my.mrgs.internal.lifecycle.LifecycleWatcher

/**
 * Invoked on the main thread, because the failure Runnables run on the main-looper handler.
 */
internal class CoreDiagnostic(
    val onTestFailedListener: (SelfDiagnostics.Tests, String, Map<String, Any>) -> Unit
) {

    /**
     * Init provider and session watcher flags, reported under init_provider and session_watcher.
     */
    private var isInitProviderCalled = false
    private var isInitProviderCalledWithApp = false
    private var isInitProviderInitializedWatcher = false
    private var noWatcherMissedEvent = false
    private var hasWatcherMissedOneEvent = false
    private var hasWatcherMissedTwoEvents = false
    private var hasWatcherMissedEventBlocked = false

    /**
     * Core startup and lifecycle callback flags, reported under core.
     */
    private var isCoreInitializationCalled = false
    private var isCoreInitializationFinished = false
    private var isSubscribeOnLifecycleCalled = false
    private var isOnAppStartCalled = false
    private var isOnActivityResumeCalled = false

    /**
     * applicationRun stage flags, reported under application_run.
     */
    private var isApplicationRunCalled = false
    private var isApplicationRunWithDeviceIdCalled = false
    private var isApplicationRunRequestCalled = false
    private var isApplicationRunResponseSuccess = false
    private var isApplicationRunResponseFailed = false

    /**
     * Failure reports arrive on the main thread no matter which thread started a timer.
     */
    private var checkRunner: Handler = Handler(Looper.getMainLooper())

    /**
     * Kept as fields so the same instance is posted and later removed; removeCallbacks matches by
     * reference, so a fresh lambda could not be cancelled.
     */
    private val testCoreInitialization = Runnable { testCoreInitializationFailed() }
    private val testSubscribeOnLifecycle = Runnable { testSubscribeOnLifecycleFailed() }
    private val testApplicationRun = Runnable { testApplicationRunFailed() }

    /**
     * Built at failure time, so it reflects the flags and the lifecycle watcher dump at the moment
     * the timer fired.
     */
    private fun collectDiagnostic(): Map<String, Any> = buildMap {
        put(
            "init_provider", mutableMapOf(
                "init_called" to isInitProviderCalled,
                "with_application" to isInitProviderCalledWithApp,
                "session_watcher_initialization_called" to isInitProviderInitializedWatcher,
            )
        )
        put(
            "session_watcher", mutableMapOf(
                "no_missed_event" to noWatcherMissedEvent,
                "missed_one_event" to hasWatcherMissedOneEvent,
                "missed_two_events" to hasWatcherMissedTwoEvents,
                "missed_event_blocked" to hasWatcherMissedEventBlocked,
                "dump" to LifecycleWatcher.getInstance().dump()
            )
        )
        put(
            "core", mutableMapOf(
                "initialization_called" to isCoreInitializationCalled,
                "initialization_finished" to isCoreInitializationFinished,
                "session_tracking_subscribed" to isSubscribeOnLifecycleCalled,
                "on_app_start_called" to isOnAppStartCalled,
                "on_activity_resume_called" to isOnActivityResumeCalled,
            )
        )
        put(
            "application_run", mutableMapOf(
                "called" to isApplicationRunCalled,
                "with_device_id" to isApplicationRunWithDeviceIdCalled,
                "request_called" to isApplicationRunRequestCalled,
                "response_success" to isApplicationRunResponseSuccess,
                "response_failed" to isApplicationRunResponseFailed,
            )
        )
    }

    fun onInitProviderCalled() {
        isInitProviderCalled = true
    }

    fun onInitProviderCalledWithApp() {
        isInitProviderCalledWithApp = true
    }

    fun initProviderInitializedWatcher() {
        isInitProviderInitializedWatcher = true
    }

    fun noMissedEvent() {
        noWatcherMissedEvent = true
    }

    fun missedOneEvent() {
        hasWatcherMissedOneEvent = true
    }

    fun missedTwoEvents() {
        hasWatcherMissedTwoEvents = true
    }

    fun missedEventBlocked() {
        hasWatcherMissedEventBlocked = true
    }

    /**
     * Starts the CORE_INITIALIZATION watchdog. Calling this twice posts a second timer, and the
     * single removeCallbacks in onCoreInitializationFinished clears both.
     */
    fun onCoreInitializationCalled() {
        isCoreInitializationCalled = true
        checkRunner.postDelayed(
            testCoreInitialization,
            SelfDiagnostics.Tests.CORE_INITIALIZATION.checkTime
        )
    }

    /**
     * Cancels the pending watchdog; if it already fired, the failure has already been reported.
     */
    fun onCoreInitializationFinished() {
        isCoreInitializationFinished = true
        checkRunner.removeCallbacks(testCoreInitialization)
    }

    private fun testCoreInitializationFailed() {
        onTestFailedListener(
            SelfDiagnostics.Tests.CORE_INITIALIZATION,
            "core initialization was not finished",
            collectDiagnostic()
        )
    }

    /**
     * Starts the TRACKING_SESSIONS watchdog, which only onAppStartCalled cancels.
     */
    fun onSubscribeOnLifecycleCalled() {
        isSubscribeOnLifecycleCalled = true
        checkRunner.postDelayed(
            testSubscribeOnLifecycle,
            SelfDiagnostics.Tests.TRACKING_SESSIONS.checkTime
        )
    }

    fun onAppStartCalled() {
        isOnAppStartCalled = true
        checkRunner.removeCallbacks(testSubscribeOnLifecycle)
    }

    /**
     * Only sets a flag; it does not stop the TRACKING_SESSIONS watchdog.
     */
    fun onActivityResumeCalled() {
        isOnActivityResumeCalled = true
    }

    private fun testSubscribeOnLifecycleFailed() {
        onTestFailedListener(
            SelfDiagnostics.Tests.TRACKING_SESSIONS,
            "tracking session is broken",
            collectDiagnostic()
        )
    }

    /**
     * The guard means repeat calls neither re-post the timer nor push back its deadline; only the
     * first call starts the APPLICATION_RUN watchdog.
     */
    fun onApplicationRunCalled() {
        if (isApplicationRunCalled) return
        isApplicationRunCalled = true
        checkRunner.postDelayed(testApplicationRun, SelfDiagnostics.Tests.APPLICATION_RUN.checkTime)
    }

    fun onApplicationRunWithDeviceIdCalled() {
        isApplicationRunWithDeviceIdCalled = true
    }

    /**
     * The first request cancels the watchdog, so success or failure of the response does not
     * affect this test.
     */
    fun onApplicationRunRequestCalled() {
        if (isApplicationRunRequestCalled) return
        isApplicationRunRequestCalled = true
        checkRunner.removeCallbacks(testApplicationRun)
    }

    /**
     * Copies the snapshot into a mutable map so that a non-empty server response can be added
     * under application_run_server_response.
     */
    private fun testApplicationRunFailed(responseDump: String? = null) {
        val extraInfo = collectDiagnostic().toMutableMap()
        if (responseDump.isNullOrEmpty().not()) {
            extraInfo["application_run_server_response"] = responseDump!!
        }
        onTestFailedListener(
            SelfDiagnostics.Tests.APPLICATION_RUN,
            "applicationRun was not sent",
            extraInfo
        )
    }
}

package games.my.mrgs.privacy.internal

import android.app.Activity
import android.content.Context

import games.my.mrgs.MRGSLog
import games.my.mrgs.privacy.MRGSPrivacyCmpEngineSelection
import games.my.mrgs.privacy.MRGSPrivacyCmpTiming
import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyStep

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

/**
 * CMP step: picks one consent platform (UMP or Didomi) from [adapters], starts
 * it once and, with blocking timing, shows its consent window.
 */
internal class CmpStep2(
    private val adapters: () -> List<PrivacyPlatform>,
    private val reportNoConsent: () -> Unit = {
        MRGSLog.d("The consent platform step was skipped; no consent was collected")
    }
) : PrivacyStepHandler {

    // The CMP step is matched against the config and reported in results under this identity.
    override val step: MRGSPrivacyStep = MRGSPrivacyStep.CMP

    // The lock guards platformSessions, activePlatform and selectedPlatformName. Callbacks are
    // always invoked outside it, on the main thread.
    private val lock = ReentrantLock()

    /** One session per platform name; each platform is started at most once. */
    private val platformSessions = mutableMapOf<String, ConsentState>()

    /** Platform that finished starting for the current run. */
    private var activePlatform: PrivacyPlatform? = null

    /** Name of the platform picked by the last [run]. */
    private var selectedPlatformName: String? = null

    /** Called on the main thread when the active platform reports a change or answers late. */
    var onConsentUpdated: (() -> Unit)? = null

    /**
     * Starts the platform early when the config already fixes the under-age
     * tag. The consent window is not shown here.
     */
    fun prepareCmp(config: MRGSPrivacyConfig, applicability: ApplicabilityState?, context: Context) {
        // The platform is started early only when the step is enabled and the config itself sets
        // the under-age tag.
        if (PrivacyStepUtils.isStepEnabled(config, step)) {
            val underAgeRaw = config.cmp.ump.tagForUnderAgeOfConsent
            if (underAgeRaw != null) {
                val platform = selectPlatform(config, applicability)
                if (platform != null && !platform.isCompleted) {
                    // The empty callback still leaves a session. A later run for the same platform
                    // name joins that session or reads its result instead of starting the platform
                    // again.
                    startPlatform(platform, buildSettings(config, underAgeRaw), context, null) { }
                }
            }
        }
    }

    override fun apply(state: AgeGateFlow) {
        // This acts only when isApplicable is true, that is, when the step was skipped for the
        // previous answers.
        if (!isApplicable(state)) return

        if (!PrivacyStepUtils.isStepEnabled(state.config, step)) return
        val platform = selectPlatform(state.config, state.ageRangeResponse)
        if (platform == null) return
        reportNoConsent()
    }

    // adapters() is called on every read, so this follows whatever the provider returns at the
    // time.
    override val isNeeded: Boolean
        get() = adapters().isNotEmpty()

    /** True when the step is to be skipped for the previous answers. */
    override fun isApplicable(state: AgeGateFlow): Boolean =
        state.isAgeVerified || state.log == true

    /** Forwards a change reported by [platform] if it is the active one. */
    fun complete(platform: PrivacyPlatform) {
        val active = lock.withLock { activePlatform }
        // This is an identity check. Reports from any platform other than the active one are
        // dropped.
        if (active !== platform) return
        runOnMainThread { onConsentUpdated?.invoke() }
    }

    override fun run(state: AgeGateFlow, completion: (StepOutcome) -> Unit) {
        val platform = selectPlatform(state.config, state.ageRangeResponse)
        if (platform == null) {
            MRGSLog.d("No consent platform to run: none is in this build, or the config asked for none")
            completion(SkippedOutcome)
            return
        }
        // The name is kept so that adoptLateAnswer can accept this platform if it answers after
        // the timeout.
        lock.withLock { selectedPlatformName = platform.name }

        val context = state.currentActivity()?.applicationContext
        if (context == null) {
            completion(SkippedOutcome)
            return
        }

        // state.log is used as the under-age value only when the config leaves the tag null.
        val settings = buildSettings(state.config, state.log)

        startPlatform(
            platform, settings, context,
            state.currentActivity()
        ) { e ->
            if (e != null) {
                MRGSLog.warning("Consent platform '${platform.name}' is unavailable: ${e.message}")
                completion(SkippedOutcome)
                return@startPlatform
            }

            val adapter = lock.withLock {
                platformSessions[platform.name]?.adapter
            }
            if (adapter == null) {
                completion(SkippedOutcome)
                return@startPlatform
            }

            // Change reports are forwarded only once the platform has started without error.
            lock.withLock { activePlatform = adapter }

            // With non-blocking timing the platform stays started and active, but no window is
            // shown and the step reports SKIPPED.
            if (state.config.cmp.timing != MRGSPrivacyCmpTiming.BLOCKING) {
                MRGSLog.d("The consent platform '${adapter.name}' is ready for deferred presentation")
                completion(SkippedOutcome)
                return@startPlatform
            }

            val activity = state.currentActivity()
            if (activity == null) {
                MRGSLog.error("Cannot show the consent window: MRGSPrivacy was started without an activity")
                completion(SkippedOutcome)
                return@startPlatform
            }

            // Nothing to show: the step counts as applied.
            if (!adapter.isBlocked) {
                completion(AppliedOutcome)
                return@startPlatform
            }

            adapter.show(activity) { e2 -> onWindowShown(adapter, completion, e2) }
        }
    }

    private fun onWindowShown(
        platform: PrivacyPlatform,
        afterShow: (StepOutcome) -> Unit,
        e: MRGSPrivacyException?
    ) {
        if (e != null) {
            MRGSLog.warning("The consent window of '${platform.name}' failed: ${e.message}")
            afterShow(SkippedOutcome)
        } else {
            afterShow(AppliedOutcome)
        }
    }

    /**
     * Starts [platform] once and queues [afterShow] until it answers or the
     * init timeout runs out. Later calls for a finished platform get the stored
     * error at once, on the main thread.
     */
    fun startPlatform(
        platform: PrivacyPlatform,
        settings: PlatformSettings,
        context: Context,
        activity: Activity?,
        afterShow: (MRGSPrivacyException?) -> Unit
    ) {
        // Lookup and insert share one lock, so concurrent callers start a platform at most once. A
        // return inside withLock leaves startPlatform, and withLock still releases the lock.
        val state = lock.withLock {
            val existing = platformSessions[platform.name]
            if (existing != null) {
                if (existing.completed) {
                    // A finished session answers at once with its stored error. That error is null
                    // after a late success.
                    runOnMainThread { afterShow(existing.error) }
                    return
                }
                // A session still starting just queues the callback, with no second timer and no
                // second start.
                existing.pendingCompletions.add(afterShow)
                return
            }
            val created = ConsentState(platform)
            created.pendingCompletions.add(afterShow)
            platformSessions[platform.name] = created
            created
        }

        val finishSession: (MRGSPrivacyException?) -> Unit = { e -> completeSession(state, e) }
        // Negative values are clamped to 0, so the default of 15 s gives 15000 ms. The timer is
        // never cancelled.
        val timeoutMillis = settings.initTimeoutSeconds.coerceAtLeast(0) * 1_000L
        runOnMainThreadDelayed(timeoutMillis) {
            onPlatformTimeout(platform, settings, finishSession, state)
        }
        // The change listener is registered before start, so an update reported during start is
        // not missed.
        platform.onCmpCompleted { complete(platform) }
        platform.start(context, activity, settings) { e -> onPlatformFinished(finishSession, platform, state, e) }
    }

    private fun completeSession(state: ConsentState, error: MRGSPrivacyException?) {
        // Only the first completion records the error and drains the queue. Later calls find
        // nothing to run.
        val callbacks = lock.withLock {
            if (state.completed) {
                emptyList()
            } else {
                state.completed = true
                state.error = error
                val list = state.pendingCompletions.toList()
                state.pendingCompletions.clear()
                list
            }
        }
        if (callbacks.isEmpty()) return
        runOnMainThread {
            for (callback in callbacks) callback(error)
        }
    }

    private fun onPlatformTimeout(
        platform: PrivacyPlatform,
        settings: PlatformSettings,
        finishSession: (MRGSPrivacyException?) -> Unit,
        state: ConsentState
    ) {
        // A timeout that arrives after the platform has already answered does nothing.
        val completed = lock.withLock { state.completed }
        if (completed) return

        MRGSLog.warning(
            "The consent platform '${platform.name}' did " +
                "not answer within ${settings.initTimeoutSeconds}s"
        )
        val cmpStep = MRGSPrivacyStep.CMP
        finishSession(
            PrivacyExceptionImpl(
                code = MRGSPrivacyErrorCode.STEP_FAILED,
                stepMessage = "Privacy step '${cmpStep.logName}' failed",
                step = cmpStep
            )
        )
    }

    private fun onPlatformFinished(
        finishSession: (MRGSPrivacyException?) -> Unit,
        platform: PrivacyPlatform,
        state: ConsentState,
        error: MRGSPrivacyException?
    ) {
        // This is read before finishSession, to tell whether the timeout had already completed the
        // session.
        val alreadyCompleted = lock.withLock { state.completed }
        finishSession(error)
        // A success after the timeout clears the stored error and may still take over the run.
        if (alreadyCompleted && error == null) {
            // Later startPlatform calls for this platform then receive null instead of the timeout
            // error.
            lock.withLock { state.error = null }
            adoptLateAnswer(platform)
        }
    }

    private fun adoptLateAnswer(platform: PrivacyPlatform) {
        val adopted = lock.withLock {
            // A late answer is adopted only when no platform became active and this platform is
            // the one the last run picked.
            if (activePlatform == null && selectedPlatformName == platform.name) {
                activePlatform = platform
                true
            } else {
                false
            }
        }
        if (!adopted) return
        MRGSLog.d("The consent platform '${platform.name}' answered after the flow stopped waiting")
        runOnMainThread { onConsentUpdated?.invoke() }
    }

    /**
     * Picks the platform for the configured engine. With AUTO, UMP wins when
     * it applies, then Didomi when it applies, then UMP, then any platform.
     */
    fun selectPlatform(
        config: MRGSPrivacyConfig,
        applicability: ApplicabilityState?
    ): PrivacyPlatform? {
        val present = adapters()
        return when (config.cmp.engine) {
            MRGSPrivacyCmpEngineSelection.NONE -> null
            // These names must match PrivacyPlatform.name exactly. If no platform has the name,
            // the result is null.
            MRGSPrivacyCmpEngineSelection.DIDOMI -> present.firstOrNull { it.name == "didomi" }
            MRGSPrivacyCmpEngineSelection.UMP -> present.firstOrNull { it.name == "ump" }
            MRGSPrivacyCmpEngineSelection.AUTO -> {
                val ump = present.firstOrNull { it.name == "ump" }
                val didomi = present.firstOrNull { it.name == "didomi" }
                // Only a value of 1 counts. A null applicability skips both checks and falls
                // through to the fallback.
                if (applicability != null && applicability.umpApplicability == 1 && ump != null) {
                    ump
                } else if (applicability != null && applicability.didomiApplicability == 1 && didomi != null) {
                    didomi
                } else {
                    // With an empty adapter list this returns null, and run then reports SKIPPED.
                    ump ?: present.firstOrNull()
                }
            }
        }
    }

    companion object {

        /**
         * The under-age value is taken from the config tag, then b, then false. The init timeout
         * defaults to 15 s and Firebase sync defaults to false.
         */
        fun buildSettings(
            config: MRGSPrivacyConfig,
            b: Boolean?
        ): PlatformSettings {
            val cmp = config.cmp
            return PlatformSettings(
                projectId = config.projectId,
                projectSecret = config.projectSecret,
                underAgeOfConsent = cmp.ump.tagForUnderAgeOfConsent
                    ?: b ?: false,
                initTimeoutSeconds = cmp.initTimeoutSeconds
                    ?: 15,
                syncWithFirebase = cmp.syncWithFirebase ?: false,
                didomiApiKey = cmp.didomi.apiKey,
                didomiNoticeId = cmp.didomi.noticeId,
                didomiLocalConsentCheck = cmp.didomi.localConfigurationFile
            )
        }
    }
}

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
internal class CmpPrivacyStep(
    val adapters: () -> List<PrivacyFlowController>,
    private val reportNoConsent: () -> Unit = {
        MRGSLog.d("The consent platform step was skipped; no consent was collected")
    }
) : PrivacyStepHandler {

    // The CMP step is matched against the config and reported in results under this identity.
    override fun getStep(): MRGSPrivacyStep = MRGSPrivacyStep.CMP

    // The lock guards platformSessions, activePlatform and selectedPlatformName. Callbacks are
    // always invoked outside it, on the main thread.
    val lock = ReentrantLock()

    /** One session per platform name; each platform is started at most once. */
    val platformSessions = mutableMapOf<String, ConsentState>()

    /** Platform that finished starting for the current run. */
    var activePlatform: PrivacyFlowController? = null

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
        if (config.isStepEnabled(step)) {
            val underAgeRaw = config.cmp.ump.tagForUnderAgeOfConsent
            if (underAgeRaw != null) {
                val platform = selectPlatform(config, applicability)
                if (platform != null && !platform.isCompleted) {
                    // The session stays: a later run for the same platform name joins it or reads
                    // its result instead of starting the platform again. A start that could not run
                    // here (UMP needs an activity) is forgotten, so the run starts it with its activity.
                    startPlatform(platform, buildSettings(config, underAgeRaw), context, null) { e ->
                        if (e?.errorCode == MRGSPrivacyErrorCode.NOT_SUPPORTED) lock.withLock { platformSessions.remove(platform.tag) }
                    }
                }
            }
        }
    }

    override fun apply(state: AgeGateFlow) {
        // This acts only when isApplicable is true, that is, when the step was skipped for the
        // previous answers.
        if (!isApplicable(state)) return

        if (!state.config.isStepEnabled(step)) return
        val platform = selectPlatform(state.config, state.ageGateSection)
        if (platform == null) return
        reportNoConsent()
    }

    // adapters() is called on every read, so this follows whatever the provider returns at the
    // time.
    override fun isNeeded(): Boolean = adapters().isNotEmpty()

    /** True when the step is to be skipped for the previous answers. */
    override fun isApplicable(state: AgeGateFlow): Boolean =
        state.isAgeVerified() || state.ageConfirmed == true

    /** Forwards a change reported by [platform] if it is the active one. */
    fun complete(platform: PrivacyFlowController) {
        val active = lock.withLock { activePlatform }
        // This is an identity check. Reports from any platform other than the active one are
        // dropped.
        if (active !== platform) return
        MainThread.runOnMainThread { onConsentUpdated?.invoke() }
    }

    override fun run(state: AgeGateFlow, completion: (ReportBase) -> Unit) {
        val platform = selectPlatform(state.config, state.ageGateSection)
        if (platform == null) {
            MRGSLog.d("No consent platform to run: none is in this build, or the config asked for none")
            completion(SkippedResult.INSTANCE)
            return
        }
        // The name is kept so that adoptLateAnswer can accept this platform if it answers after
        // the timeout.
        lock.withLock { selectedPlatformName = platform.tag }

        val context = state.currentActivity()?.applicationContext
        if (context == null) {
            completion(SkippedResult.INSTANCE)
            return
        }

        // state.ageConfirmed is used as the under-age value only when the config leaves the tag null.
        val settings = buildSettings(state.config, state.ageConfirmed)

        startPlatform(
            platform, settings, context,
            state.currentActivity()
        ) { e ->
            if (e != null) {
                MRGSLog.warning("Consent platform '${platform.tag}' is unavailable: ${e.message}")
                completion(SkippedResult.INSTANCE)
                return@startPlatform
            }

            val adapter = lock.withLock {
                platformSessions[platform.tag]?.adapter
            }
            if (adapter == null) {
                completion(SkippedResult.INSTANCE)
                return@startPlatform
            }

            // Change reports are forwarded only once the platform has started without error.
            lock.withLock { activePlatform = adapter }

            // With non-blocking timing the platform stays started and active, but no window is
            // shown and the step reports SKIPPED.
            if (state.config.cmp.timing != MRGSPrivacyCmpTiming.BLOCKING) {
                MRGSLog.d("The consent platform '${adapter.tag}' is ready for deferred presentation")
                completion(SkippedResult.INSTANCE)
                return@startPlatform
            }

            val activity = state.currentActivity()
            if (activity == null) {
                MRGSLog.error("Cannot show the consent window: MRGSPrivacy was started without an activity")
                completion(SkippedResult.INSTANCE)
                return@startPlatform
            }

            // Nothing to show: the step counts as applied.
            if (!adapter.isShown) {
                completion(ReadyResult.INSTANCE)
                return@startPlatform
            }

            adapter.show(activity) { showError -> onWindowShown(adapter, completion, showError) }
        }
    }

    private fun onWindowShown(
        platform: PrivacyFlowController,
        afterShow: (ReportBase) -> Unit,
        e: MRGSPrivacyException?
    ) {
        if (e != null) {
            MRGSLog.warning("The consent window of '${platform.tag}' failed: ${e.message}")
            afterShow(SkippedResult.INSTANCE)
        } else {
            afterShow(ReadyResult.INSTANCE)
        }
    }

    /**
     * Starts [platform] once and queues [afterShow] until it answers or the
     * init timeout runs out. Later calls for a finished platform get the stored
     * error at once, on the main thread.
     */
    fun startPlatform(
        platform: PrivacyFlowController,
        settings: CmpSetupOptions,
        context: Context,
        activity: Activity?,
        afterShow: (MRGSPrivacyException?) -> Unit
    ) {
        // Lookup and insert share one lock, so concurrent callers start a platform at most once. A
        // return inside withLock leaves startPlatform, and withLock still releases the lock.
        val state = lock.withLock {
            val existing = platformSessions[platform.tag]
            if (existing != null) {
                if (existing.completed) {
                    // A finished session answers at once with its stored error. That error is null
                    // after a late success.
                    MainThread.runOnMainThread { afterShow(existing.error) }
                    return
                }
                // A session still starting just queues the callback, with no second timer and no
                // second start.
                existing.pendingCompletions.add(afterShow)
                return
            }
            val created = ConsentState(platform)
            created.pendingCompletions.add(afterShow)
            platformSessions[platform.tag] = created
            created
        }

        val finishSession: (MRGSPrivacyException?) -> Unit = { e -> completeSession(state, e) }
        // Negative values are clamped to 0, so the default of 15 s gives 15000 ms. The timer is
        // never cancelled.
        val timeoutMillis = settings.initTimeoutSeconds.coerceAtLeast(0) * 1_000L
        MainThread.postDelayed(timeoutMillis) {
            onPlatformTimeout(platform, settings, finishSession, state)
        }
        // The change listener is registered before start, so an update reported during start is
        // not missed.
        platform.onReady { complete(platform) }
        platform.initialize(context, activity, settings) { e -> onPlatformFinished(finishSession, platform, state, e) }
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
        MainThread.runOnMainThread {
            for (callback in callbacks) callback(error)
        }
    }

    private fun onPlatformTimeout(
        platform: PrivacyFlowController,
        settings: CmpSetupOptions,
        finishSession: (MRGSPrivacyException?) -> Unit,
        state: ConsentState
    ) {
        // A timeout that arrives after the platform has already answered does nothing.
        val completed = lock.withLock { state.completed }
        if (completed) return

        MRGSLog.warning(
            "The consent platform '${platform.tag}' did " +
                "not answer within ${settings.initTimeoutSeconds}s"
        )
        val cmpStep = MRGSPrivacyStep.CMP
        finishSession(
            PrivacyExceptionImpl(
                errorCode = MRGSPrivacyErrorCode.STEP_FAILED,
                message = "Privacy step '${cmpStep.logName}' failed",
                step = cmpStep
            )
        )
    }

    private fun onPlatformFinished(
        finishSession: (MRGSPrivacyException?) -> Unit,
        platform: PrivacyFlowController,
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

    private fun adoptLateAnswer(platform: PrivacyFlowController) {
        val adopted = lock.withLock {
            // A late answer is adopted only when no platform became active and this platform is
            // the one the last run picked.
            if (activePlatform == null && selectedPlatformName == platform.tag) {
                activePlatform = platform
                true
            } else {
                false
            }
        }
        if (!adopted) return
        MRGSLog.d("The consent platform '${platform.tag}' answered after the flow stopped waiting")
        MainThread.runOnMainThread { onConsentUpdated?.invoke() }
    }

    /**
     * Picks the platform for the configured engine. With AUTO, UMP wins when
     * it applies, then Didomi when it applies, then UMP, then any platform.
     */
    fun selectPlatform(
        config: MRGSPrivacyConfig,
        applicability: ApplicabilityState?
    ): PrivacyFlowController? {
        val present = adapters()
        return when (config.cmp.engine) {
            MRGSPrivacyCmpEngineSelection.NONE -> null
            // These names must match PrivacyFlowController.tag exactly. If no platform has the name,
            // the result is null.
            MRGSPrivacyCmpEngineSelection.DIDOMI -> present.firstOrNull { it.tag == "didomi" }
            MRGSPrivacyCmpEngineSelection.UMP -> present.firstOrNull { it.tag == "ump" }
            MRGSPrivacyCmpEngineSelection.AUTO -> {
                val ump = present.firstOrNull { it.tag == "ump" }
                val didomi = present.firstOrNull { it.tag == "didomi" }
                // Only a value of 1 counts. A null applicability skips both checks and falls
                // through to the fallback.
                if (applicability != null && applicability.showUmp == 1 && ump != null) {
                    ump
                } else if (applicability != null && applicability.showDidomi == 1 && didomi != null) {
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
        ): CmpSetupOptions {
            val cmp = config.cmp
            return CmpSetupOptions(
                projectId = config.projectId,
                projectSecret = config.projectSecret,
                isTagForUnderAgeOfConsent = cmp.ump.tagForUnderAgeOfConsent
                    ?: b ?: false,
                initTimeoutSeconds = cmp.initTimeoutSeconds
                    ?: 15,
                syncWithFirebase = cmp.syncWithFirebase ?: false,
                didomiApiKey = cmp.didomi.apiKey,
                didomiNoticeId = cmp.didomi.noticeId,
                didomiLocalConfigurationPath = cmp.didomi.localConfigurationFile
            )
        }
    }
}

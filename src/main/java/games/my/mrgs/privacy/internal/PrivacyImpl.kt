/*
 * Coordinates the privacy module. configure stores the config once and starts preparation.
 * Preparation sets up the GDPR and age gate modules, prepares the CMP step, and races a remote
 * compliance fetch against a timeout before recording where the settings came from. start runs
 * preparation when needed, asks the player when required remote settings are missing, and drives
 * the age gate, COPPA, GDPR and CMP chain to one result that every joined caller shares. Shared
 * state is read and written under one ReentrantLock, while callbacks and listener notifications go
 * out through MainThread outside it. getStatus derives its permission view from the stored result,
 * the applicability data, the age gate flow and the active CMP adapter.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.internal.AgeGatePrivacyBridge
import games.my.mrgs.ccpa.MRGSCCPA
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.GdprPrivacyBridge
import games.my.mrgs.internal.MRGSReflection
import games.my.mrgs.privacy.MRGSPrivacy
import games.my.mrgs.privacy.MRGSPrivacyCcpaFacade
import games.my.mrgs.privacy.MRGSPrivacyCmpEngine
import games.my.mrgs.privacy.MRGSPrivacyCmpFacade
import games.my.mrgs.privacy.MRGSPrivacyCmpTiming
import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyConfigSource
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyGdprFacade
import games.my.mrgs.privacy.MRGSPrivacyListener
import games.my.mrgs.privacy.MRGSPrivacyRemoteConfigRequirement
import games.my.mrgs.privacy.MRGSPrivacyResult
import games.my.mrgs.privacy.MRGSPrivacyResultKind
import games.my.mrgs.privacy.MRGSPrivacyStatus
import games.my.mrgs.privacy.MRGSPrivacyStep
import games.my.mrgs.utils.optional.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Default arguments supply the real flows and each one can be replaced. cmpAdapters is handed to
 * CmpPrivacyStep as a function rather than as a built list.
 */
internal class PrivacyImpl(
    gdpr: GdprFlow = GdprFlow,
    coppa: CoppaFlow = CoppaFlow,
    private val ageGateModule: AgeGateRequester = AgeGateRequester(),
    cmpAdapters: () -> List<PrivacyFlowController> = { createCmpAdapters() },
    private val resolver: FailureAlertFlow = FailureAlertFlow(),
) : MRGSPrivacy() {

    // IDLE means a load must run before use. RUNNING means one load is in flight and later callers
    // queue behind it. READY means finishPreparation has recorded the settings, possibly with
    // lastError set.
    private enum class PrepareState {
        IDLE,
        RUNNING,
        READY,
    }

    val gdprModule = gdpr
    private val lock = ReentrantLock()
    private val ageGate = AgeGatePrivacyStep(ageGateModule)
    val cmpStep = CmpPrivacyStep(cmpAdapters, NoConsentReport())
    // Steps run in this order, starting at index 0 in startFlow. The GDPR step gets a lambda, so
    // it reads context when it runs; context is null until configure.
    private val stepChain = PrivacyFlow(listOf(ageGate, CoppaStep(coppa), GdprStep(gdprModule) { context }, cmpStep))

    // Holds the application context set by configure; each module call below is skipped while it
    // is still null.
    var context: Context? = null
    private var config: MRGSPrivacyConfig? = null
    private var lastError: MRGSPrivacyException? = null
    private var prepareState = PrepareState.IDLE
    // Unlike prepareState, this is never cleared by reset or retry, so the GDPR and age gate
    // modules are set up only on the first load of this instance.
    private var prepareStarted = false
    // Completions waiting for the current load; finishPreparation drains all of them with the same
    // error.
    private val pendingCompletions = mutableListOf<Consumer<MRGSPrivacyException?>>()

    // Together with flowCompletions, this lets several start calls share one run: the first caller
    // begins it and the rest join, and finishFlow clears both.
    private var flowRunning = false
    private val flowCompletions = mutableListOf<Consumer<MRGSPrivacyResult>>()
    // Last flow outcome. A COMPLETED value makes start answer at once until reset clears it.
    private var result: MRGSPrivacyResult? = null
    private var configSource = MRGSPrivacyConfigSource.DEFAULTS
    private var applicability: ApplicabilityState? = null
    private var flowState: AgeGateFlow? = null

    // Held weakly, so the module does not keep the listener alive; the app must keep its own
    // reference or notifications stop.
    private var listenerRef: WeakReference<MRGSPrivacyListener>? = null

    init {
        // Consent changes reported by the CMP step push a fresh status to the listener.
        cmpStep.onConsentUpdated = { notifyListener() }
    }

    private val cmpFacade by lazy { CmpFacadeImpl(this) }
    private val ccpaFacade by lazy { CcpaFacadeImpl(this) }
    private val gdprFacade by lazy { GdprFacadeImpl(this) }

    override fun getListener(): MRGSPrivacyListener? = listenerRef?.get()

    override fun setListener(listener: MRGSPrivacyListener?) {
        listenerRef = listener?.let { WeakReference(it) }
    }

    override fun configure(context: Context, config: MRGSPrivacyConfig) {
        // The first config wins. Checking and storing happen under the lock, so two concurrent
        // configure calls cannot both be accepted.
        val accepted = lock.withLock {
            if (this.config != null) {
                false
            } else {
                this.config = config
                this.context = context.applicationContext
                true
            }
        }
        if (!accepted) {
            MRGSLog.warning(
                "MRGSPrivacy is already configured, the new configuration is ignored. " +
                "Configure the module once, before preparing or starting the flow"
            )
            return
        }
        // Empty credentials are only logged here; prepareFlow is where they are rejected with
        // INVALID_CONFIGURATION.
        if (config.projectId.isEmpty() || config.projectSecret.isEmpty()) {
            MRGSLog.error("MRGSPrivacy is configured with an empty projectId or secret — the flow will fail")
        }
        MRGSLog.d(buildString {
            append("MRGSPrivacy configured: ")
            append("projectId ").append(config.projectId)
            append(", platform ").append(config.platform.platformName)
            append(", language ").append(config.language ?: "device")
            append(", cmp engine ").append(config.cmp.engine.rawValue)
            append(", cmp timing ").append(if (config.cmp.timing == MRGSPrivacyCmpTiming.BLOCKING) "blocking" else "deferred")
            append(", remote config timeout ").append(config.remoteConfig.timeoutSeconds).append("s (")
            append(if (config.remoteConfig.requirement == MRGSPrivacyRemoteConfigRequirement.REQUIRED) "required" else "optional").append(")")
            append(", alerts drawn by ").append(if (config.alertPresenter == null) "the SDK" else "the app")
        })
        // Preparation starts right away and its completion only logs a failure. Callers who need
        // the error use prepare, which reloads when the last load ended with an error.
        prepareFlow(requestCompliance = true) { it?.let { error -> notifyPrepareFailure(error) } }
    }

    override fun prepare(completion: Consumer<MRGSPrivacyException?>) {
        // With requestCompliance true, a READY state whose last load failed is loaded again, while
        // a READY state without an error answers null at once.
        prepareFlow(requestCompliance = true, completion)
    }

    // Copies the shared fields under the lock, then queries the GDPR, CCPA and CMP modules outside
    // it to build a snapshot; it changes no state.
    override fun getStatus(): MRGSPrivacyStatus {
        val configured: Boolean
        val source: MRGSPrivacyConfigSource
        val applicability: ApplicabilityState?
        val flow: AgeGateFlow?
        val kind: MRGSPrivacyResultKind?
        lock.withLock {
            configured = prepareState == PrepareState.READY
            source = configSource
            applicability = this.applicability
            flow = flowState
            kind = result?.kind
        }
        val ctx = context
        val agreement = ctx?.let { MRGSGDPR.getInstance().getAcceptedAgreement(it) }
        // PIPA coverage is reported as GDPR coverage, and no applicability data means not covered.
        val underGdpr = applicability != null && (applicability.underGdpr || applicability.underPipa)
        val gdpr = GdprStatus(
            underGdpr,
            agreement?.version ?: 0,
            agreement?.date ?: 0L,
            agreement?.isAdvertisingAccepted ?: false,
        )
        val underCcpa = applicability?.underCcpa ?: false
        // A missing context or a CCPA preference of 0 counts as the sale of data being allowed.
        val saleAllowed = ctx == null || MRGSCCPA.getInstance(ctx).getCCPAUserPreference() == 0
        val ccpa = CcpaStatus(underCcpa, saleAllowed, isCcpaApplicable())
        // Brazil LGPD coverage is reported as COPPA coverage.
        val underCoppa = applicability != null && (applicability.underCoppa || applicability.underBrazilLgpd)
        val coppa = CoppaStatus(underCoppa, flow?.ageConfirmed)
        // The age gate counts as needed unless the applicability data explicitly says to skip it,
        // so a missing record still counts as needed.
        val age = AgeGateStatus(applicability?.skipAgeGate != true, ageGate.lastResponse)
        val activePermissions = AttStatusNotDetermined()
        // The engine is chosen by the active adapter's tag; any other tag, or no adapter, reports
        // NONE.
        val engine = when (cmpStep.activePlatform?.tag) {
            "ump" -> MRGSPrivacyCmpEngine.UMP
            "didomi" -> MRGSPrivacyCmpEngine.DIDOMI
            else -> MRGSPrivacyCmpEngine.NONE
        }
        val cmpStatus = CmpStatusImpl(engine, cmpStep.activePlatform?.isBlocked() ?: false)
        // The third slot stays null in both branches, so the CMP consent permission below depends
        // only on restrictions and completion.
        val cmpState: Triple<Boolean?, Boolean?, Boolean?> = cmpStep.activePlatform?.let { adapter ->
            Triple(adapter.tagForUnderAge, adapter.accepted, null)
        } ?: Triple(null, null, null)
        val restricted = kind == MRGSPrivacyResultKind.RESTRICTED
        val completed = kind == MRGSPrivacyResultKind.COMPLETED
        val child = flow?.ageConfirmed ?: false
        val ageRestricted = flow?.isAgeRestricted() ?: false
        // With an adapter running, a completed flow with no recorded choice defaults ads to false;
        // with no adapter the ads permission stays null.
        val sessionDefault: Boolean? = if (cmpStep.activePlatform == null) null else false
        // Restrictions force a permission to false; otherwise the CMP or CCPA choice wins,
        // and a completed flow without a choice falls back to a default.
        val basicAllowed = if (restricted || child) false else if (completed) true else null
        // Example: a completed, unrestricted flow with an active adapter whose accepted is null
        // and a CCPA preference of 0 gives false via sessionDefault. The same case with no adapter
        // gives null, and a preference of 1 gives false either way.
        val adsAllowed = if (restricted || child || ageRestricted || !saleAllowed) {
            false
        } else {
            cmpState.second ?: if (completed) sessionDefault else null
        }
        val cmpConsentAllowed = if (restricted || child || ageRestricted) {
            false
        } else {
            cmpState.third ?: if (completed) true else null
        }
        // Outside CCPA the choice is null, so a completed flow reports data sale as allowed; under
        // CCPA the stored preference decides.
        val ccpaChoice: Boolean? = if (underCcpa) saleAllowed else null
        val dataSaleAllowed = if (restricted || child || ageRestricted || !saleAllowed) {
            false
        } else {
            ccpaChoice ?: if (completed) true else null
        }
        // The fifth argument is true only for a completed flow that is neither restricted nor for
        // a confirmed child; ageRestricted does not affect it.
        val perms = PrivacyPermissions(
            basicAllowed,
            adsAllowed,
            cmpConsentAllowed,
            dataSaleAllowed,
            completed && !restricted && !child,
            child,
            ageRestricted,
            restricted,
        )
        val region = applicability?.let {
            RegionImpl(it.country, it.region, it.city)
        }
        return PrivacyStatusImpl(
            configured,
            source,
            perms,
            gdpr,
            coppa,
            ccpa,
            age,
            activePermissions,
            cmpStatus,
            region,
        )
    }

    // Decides under the lock whether to answer now, join the running flow or begin a new one, then
    // acts outside the lock so no callback or UI work runs while holding it.
    override fun start(host: Activity, completion: Consumer<MRGSPrivacyResult>) {
        val action = lock.withLock {
            val result = result
            // Only COMPLETED short-circuits; after a FAILED or RESTRICTED result a new run begins.
            if (result != null && result.kind == MRGSPrivacyResultKind.COMPLETED) {
                StartAction.Finished(result)
            } else if (config == null) {
                StartAction.Finished(
                    PrivacyResultImpl(
                        MRGSPrivacyResultKind.FAILED,
                        null,
                        PrivacyExceptionImpl(
                            MRGSPrivacyErrorCode.NOT_CONFIGURED,
                            "MRGSPrivacy is not configured. Call MRGSPrivacy.getInstance().configure() first",
                            null,
                        ),
                    ),
                )
            } else {
                // The completion is queued before the running check, so finishFlow answers the
                // starter and every joiner together.
                flowCompletions.add(completion)
                if (flowRunning) {
                    StartAction.Join
                } else {
                    flowRunning = true
                    StartAction.Begin
                }
            }
        }
        when (action) {
            is StartAction.Finished -> {
                if (action.result.kind == MRGSPrivacyResultKind.COMPLETED) {
                    MRGSLog.d("MRGSPrivacy flow has already completed, returning the previous outcome")
                }
                // An immediate answer still goes through notifyCompletions, so it is posted rather
                // than delivered inside start.
                notifyCompletions(listOf(completion), action.result)
            }

            StartAction.Join -> MRGSLog.d("MRGSPrivacy flow is already running, joining it")
            StartAction.Begin -> {
                // Begin only prepares here; the step chain starts from the preparation callback.
                promptIfRequired(host)
            }
        }
    }

    // Refuses while preparation or the flow is active, because their pending callbacks would write
    // back into the fields cleared here. Config, context, listener and prepareStarted are kept.
    override fun reset() {
        val canReset = lock.withLock {
            if (flowRunning || prepareState == PrepareState.RUNNING) {
                false
            } else {
                prepareState = PrepareState.IDLE
                lastError = null
                result = null
                applicability = null
                configSource = MRGSPrivacyConfigSource.DEFAULTS
                flowState = null
                true
            }
        }
        if (!canReset) {
            MRGSLog.warning("MRGSPrivacy cannot reset while preparing or running the flow")
            return
        }
        // The stored GDPR agreement and the last age gate answer are cleared in memory and through
        // the context-based modules.
        context?.let { MRGSGDPR.getInstance().resetModule(it) }
        val ctx = context
        ageGate.lastResponse = null
        ctx?.let { AgeGatePrivacyBridge.forgetLastResponse(it) }
        // Every known adapter is reset once, even if it is both a candidate and the active platform.
        val adapters = cmpStep.lock.withLock {
            val all = cmpStep.adapters() +
                cmpStep.platformSessions.values.map { it.adapter } +
                listOfNotNull(cmpStep.activePlatform)
            cmpStep.platformSessions.clear()
            cmpStep.activePlatform = null
            all.distinctBy { it.tag }
        }
        for (adapter in adapters) adapter.reset()
        MRGSLog.d("MRGSPrivacy reset")
        // The listener receives a status that reflects the cleared state.
        notifyListener()
    }

    // Returns the step identifiers of the chain entries whose isNeeded is currently true, in chain
    // order.
    override fun getCapabilities(): List<MRGSPrivacyStep> =
        stepChain.steps.filter { it.isNeeded }.map { it.step }

    override fun getCcpa(): MRGSPrivacyCcpaFacade = ccpaFacade

    override fun getCmp(): MRGSPrivacyCmpFacade = cmpFacade

    override fun getGdpr(): MRGSPrivacyGdprFacade = gdprFacade

    // Without an active adapter the completion runs synchronously with NOT_SUPPORTED. Otherwise
    // the adapter's callback is posted through MainThread, where the listener is notified before
    // the completion runs.
    fun showCmpConsent(activity: Activity, completion: Consumer<MRGSPrivacyException?>) {
        val adapter = cmpStep.activePlatform
        if (adapter == null) {
            completion.accept(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "No consent platform is running",
                    MRGSPrivacyStep.CMP,
                ),
            )
            return
        }
        adapter.show(activity) { error ->
            MainThread.post {
                notifyListener()
                completion.accept(error)
            }
        }
    }

    // Same contract as showCmpConsent, but opens the adapter's agreement screen through
    // showAgreement.
    fun showCmpPrivacyOptions(activity: Activity, completion: Consumer<MRGSPrivacyException?>) {
        val adapter = cmpStep.activePlatform
        if (adapter == null) {
            completion.accept(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "No consent platform is running",
                    MRGSPrivacyStep.CMP,
                ),
            )
            return
        }
        adapter.showAgreement(activity) { error ->
            MainThread.post {
                notifyListener()
                completion.accept(error)
            }
        }
    }

    // True when the stored CCPA preference is 1 or the module reports CCPA coverage, unless the
    // current age gate flow marks the player as age restricted; false without a context.
    fun isCcpaApplicable(): Boolean {
        val ctx = context ?: return false
        val ageRestricted = lock.withLock { flowState?.isAgeRestricted() ?: false }
        val ccpa = MRGSCCPA.getInstance(ctx)
        return (ccpa.getCCPAUserPreference() == 1 || ccpa.isUnderCCPA()) && !ageRestricted
    }

    // The status is built on the calling thread and only its delivery is posted, so the listener
    // sees the state as of this call.
    fun notifyListener() {
        val listener = getListener() ?: return
        val status = getStatus()
        MainThread.post { listener.onStatusChanged(status) }
    }

    // Reads config and applicability together under the lock so the flow starts from a consistent
    // pair. The new AgeGateFlow is stored so that getStatus and isCcpaApplicable reflect it during
    // the run.
    private fun startFlow(activity: Activity) {
        val (currentConfig, applicability) = lock.withLock { config to this.applicability }
        if (currentConfig == null) {
            finishFlow(
                PrivacyResultImpl(
                    MRGSPrivacyResultKind.FAILED,
                    null,
                    PrivacyExceptionImpl(
                        MRGSPrivacyErrorCode.NOT_CONFIGURED,
                        "MRGSPrivacy is not configured. Call MRGSPrivacy.getInstance().configure() first",
                        null,
                    ),
                ),
            )
            return
        }
        MRGSLog.d("MRGSPrivacy flow started")
        val state = AgeGateFlow(currentConfig, applicability, activity, resolver)
        lock.withLock { flowState = state }
        // The pause callback returns true when the listener took the pause and will call resume,
        // and false lets the chain continue at once. Without a listener no step events are sent.
        stepChain.runStep(
            0,
            state,
            { step, result, resume ->
                val listener = getListener()
                if (listener == null) {
                    false
                } else if (listener.onStepFinishedWithPause(step, result) { resume() }) {
                    true
                } else {
                    listener.onStepFinished(step, result)
                    false
                }
            },
            { finishFlow(it) },
        )
    }

    // requestCompliance false means an already READY module is not loaded again, even after a
    // failed load, and the flow moves on to the remote requirement check.
    private fun promptIfRequired(activity: Activity) {
        prepareFlow(requestCompliance = false) { error ->
            checkRemoteRequirement(activity, error)
        }
    }

    // Only a REQUIRED remote config whose source is not REMOTE holds the flow back. An optional
    // config or a REMOTE source starts the flow straight away, whatever the error.
    private fun checkRemoteRequirement(activity: Activity, error: MRGSPrivacyException?) {
        val mustWait = lock.withLock {
            config?.remoteConfig?.requirement == MRGSPrivacyRemoteConfigRequirement.REQUIRED &&
                configSource != MRGSPrivacyConfigSource.REMOTE
        }
        if (!mustWait) {
            startFlow(activity)
            return
        }
        // The prepare error can be null, for example when preparation answered at once as already
        // READY, so a CONFIG_UNAVAILABLE error is created for the alert.
        val failure = error ?: PrivacyExceptionImpl(
            MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE,
            "The server did not send the privacy settings",
            null,
        )
        MRGSLog.warning("The privacy settings are required and did not arrive: asking the player")
        val configSnapshot = lock.withLock { config } ?: run {
            finishFlow(PrivacyResultImpl(MRGSPrivacyResultKind.FAILED, null, failure))
            return
        }
        // The player's choice from the alert goes to handleFailureAction. The config's
        // alertPresenter is passed along, so an app-drawn alert can take the place of the SDK one.
        resolver.present(
            NoConnectionIssue(failure),
            configSnapshot,
            configSnapshot.alertPresenter,
            activity,
        ) { action ->
            handleFailureAction(activity, failure, action)
        }
    }

    private fun handleFailureAction(
        activity: Activity,
        failure: MRGSPrivacyException,
        action: PrivacyFailureAction,
    ) {
        when (action) {
            // Moving READY back to IDLE forces prepareFlow to load again instead of answering
            // Inactive. Module setup still happens once, because prepareStarted stays set.
            PrivacyFailureAction.RETRY -> {
                lock.withLock {
                    if (prepareState == PrepareState.READY) {
                        prepareState = PrepareState.IDLE
                    }
                }
                promptIfRequired(activity)
            }

            // Both leave choices end with ABORTED_BY_USER, with the original failure message
            // appended when there is one.
            PrivacyFailureAction.RETRY_NEXT_SESSION,
            PrivacyFailureAction.ABORT_BY_PLAYER,
            -> {
                MRGSLog.d("The player chose to leave rather than wait for the privacy settings")
                val reason = failure.message
                val message = if (reason.isNullOrEmpty()) {
                    "The player chose to abort the privacy flow"
                } else {
                    "The player chose to abort the privacy flow: $reason"
                }
                finishFlow(
                    PrivacyResultImpl(
                        MRGSPrivacyResultKind.FAILED,
                        null,
                        PrivacyExceptionImpl(
                            MRGSPrivacyErrorCode.ABORTED_BY_USER,
                            message,
                            null,
                        ),
                    ),
                )
            }

            // The remaining actions, CONTINUE included, end the flow with the original failure
            // unchanged.
            PrivacyFailureAction.FAIL, PrivacyFailureAction.ABORT, PrivacyFailureAction.CONTINUE ->
                finishFlow(PrivacyResultImpl(MRGSPrivacyResultKind.FAILED, null, failure))
        }
    }

    // Decides under the lock whether to fail, queue, answer at once or load, then acts outside it.
    // Example: RUNNING queues the completion; READY with lastError and requestCompliance true
    // reloads; any other READY case answers null.
    private fun prepareFlow(
        requestCompliance: Boolean,
        completion: Consumer<MRGSPrivacyException?>,
    ) {
        val action = lock.withLock {
            val moduleConfig = config
            if (moduleConfig == null) {
                PrepareAction.Failure(
                    PrivacyExceptionImpl(
                        MRGSPrivacyErrorCode.NOT_CONFIGURED,
                        "MRGSPrivacy is not configured. Call MRGSPrivacy.getInstance().configure() first",
                        null,
                    ),
                )
            } else if (moduleConfig.projectId.isEmpty() || moduleConfig.projectSecret.isEmpty()) {
                PrepareAction.Failure(
                    PrivacyExceptionImpl(
                        MRGSPrivacyErrorCode.INVALID_CONFIGURATION,
                        "MRGSPrivacy needs the same projectId and secret as MRGService, got projectId ${moduleConfig.projectId}",
                        null,
                    ),
                )
            } else {
                when (prepareState) {
                    PrepareState.RUNNING -> {
                        // This completion is answered by finishPreparation of the load already
                        // running; nothing else happens for this call.
                        pendingCompletions.add(completion)
                        PrepareAction.Cancelled
                    }

                    PrepareState.IDLE, PrepareState.READY -> {
                        if (prepareState == PrepareState.READY && !(requestCompliance && lastError != null)) {
                            PrepareAction.Inactive
                        } else {
                            prepareState = PrepareState.RUNNING
                            pendingCompletions.add(completion)
                            PrepareAction.Load(moduleConfig)
                        }
                    }
                }
            }
        }
        when (action) {
            PrepareAction.Cancelled -> Unit
            is PrepareAction.Failure -> failPrepare(completion, action.error)
            // Already prepared: the completion gets null through failPrepare, which logs only when
            // there is an error.
            PrepareAction.Inactive -> failPrepare(completion, null)
            is PrepareAction.Load -> {
                MRGSLog.d("MRGSPrivacy is preparing")
                var shouldLoad = false
                lock.withLock {
                    // prepareStarted is set only here, so module setup happens on the first load;
                    // later loads go straight to the CMP step and the remote fetch.
                    if (!prepareStarted) {
                        prepareStarted = true
                        shouldLoad = true
                    }
                }
                if (shouldLoad) {
                    context?.let { ctx ->
                        MRGSGDPR.getInstance().setup(ctx, action.config.projectId, action.config.projectSecret)
                        ageGateModule.platform = action.config.platform
                        MRGSAgeGate.getInstance(action.config.platform)
                            .setUp(ctx, action.config.projectId, action.config.projectSecret)
                        // The EU-only switch is applied only when the config supplies a value.
                        action.config.gdpr.isEuOnly()?.let { MRGSGDPR.getInstance().onlyEU(it) }
                    }
                }
                context?.let { ctx ->
                    cmpStep.prepareCmp(action.config, GdprPrivacyBridge.latestApplicability(ctx)?.let { ApplicabilityState(it) }, ctx)
                    fetchRemoteSettings(ctx, action.config)
                } ?: finishPreparation(
                    source = MRGSPrivacyConfigSource.DEFAULTS,
                    error = PrivacyExceptionImpl(
                        MRGSPrivacyErrorCode.NOT_CONFIGURED,
                        "MRGSPrivacy is not configured. Call MRGSPrivacy.getInstance().configure() first",
                        null,
                    ),
                )
            }
        }
    }

    private fun fetchRemoteSettings(context: Context, config: MRGSPrivacyConfig) {
        // Seconds become milliseconds and negatives clamp to 0: 2.5 gives 2500 ms, and -1 gives 0,
        // so the timeout is posted with no delay.
        val timeoutMillis = (config.remoteConfig.timeoutSeconds.coerceAtLeast(0.0) * 1000).toLong()
        // Both callbacks below capture this flag and reach it through MainThread, so whichever
        // runs first finishes and the other does nothing.
        var finished = false
        // Whichever of the timeout and the server answer comes first finishes the preparation.
        val finish: (MRGSPrivacyConfigSource, MRGSPrivacyException?) -> Unit = { source, error ->
            if (!finished) {
                finished = true
                finishPreparation(source, error)
            }
        }
        MainThread.postDelayed(timeoutMillis) {
            if (!finished) {
                MRGSLog.warning("Privacy settings did not arrive within ${config.remoteConfig.timeoutSeconds}s")
                // A timeout reports CACHE when earlier applicability data exists and DEFAULTS
                // otherwise, with a CONFIG_UNAVAILABLE error in both cases.
                val cached = GdprPrivacyBridge.latestApplicability(context)?.let { ApplicabilityState(it) } != null
                val source = if (cached) MRGSPrivacyConfigSource.CACHE else MRGSPrivacyConfigSource.DEFAULTS
                finish(
                    source,
                    PrivacyExceptionImpl(
                        MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE,
                        "Privacy settings did not arrive within ${config.remoteConfig.timeoutSeconds} seconds",
                        null,
                    ),
                )
            }
        }
        // The answer is posted before the flag is checked, so it goes through the same MainThread
        // posting as the timeout callback.
        GdprFlow.fetchCompliance(context, config.projectId) { loaded, mrgsError ->
            MainThread.post {
                if (!finished) {
                    val cached = GdprPrivacyBridge.latestApplicability(context)?.let { ApplicabilityState(it) } != null
                    if (mrgsError != null) {
                        MRGSLog.error("Failed to fetch privacy settings: ${mrgsError.errorText}")
                        finish(
                            if (cached) MRGSPrivacyConfigSource.CACHE else MRGSPrivacyConfigSource.DEFAULTS,
                            PrivacyExceptionImpl(
                                MRGSPrivacyErrorCode.CONFIG_UNAVAILABLE,
                                "Failed to fetch privacy settings",
                                null,
                            ),
                        )
                    } else {
                        // A success counts as REMOTE only when the fetch reports loaded and
                        // applicability data is now present; otherwise it falls back to CACHE or
                        // DEFAULTS, with no error.
                        finish(
                            if (loaded && cached) {
                                MRGSPrivacyConfigSource.REMOTE
                            } else if (cached) {
                                MRGSPrivacyConfigSource.CACHE
                            } else {
                                MRGSPrivacyConfigSource.DEFAULTS
                            },
                            null,
                        )
                    }
                }
            }
        }
    }

    // Records the source, rereads applicability from the bridge, stores the error and marks READY
    // in one locked block. It then notifies the listener and every queued completion, all with the
    // same error, outside the lock.
    private fun finishPreparation(
        source: MRGSPrivacyConfigSource,
        error: MRGSPrivacyException?,
    ) {
        val ctx = context
        val consumers: List<Consumer<MRGSPrivacyException?>>
        lock.withLock {
            configSource = source
            applicability = ctx?.let { GdprPrivacyBridge.latestApplicability(it) }?.let { ApplicabilityState(it) }
            lastError = error
            prepareState = PrepareState.READY
            consumers = pendingCompletions.toList()
            pendingCompletions.clear()
        }
        MRGSLog.d(
            "MRGSPrivacy prepared from ${source.logName}: " + (
                applicability?.let {
                    "gdpr ${it.underGdpr}, pipa ${it.underPipa}, coppa ${it.underCoppa}, ccpa ${it.underCcpa}, lgpd ${it.underBrazilLgpd}, didomi ${it.showDidomi}, ump ${it.showUmp}, region ${it.country}/${it.region}/${it.city}, agreement version ${it.agreementVersion}, skip age gate ${it.skipAgeGate}"
                } ?: "no applicability data"
            )
        )
        notifyListener()
        consumers.forEach { it.accept(error) }
    }

    // The raw result is stored before getStatus runs, so the status derives its permissions from
    // the new kind; it is stored again once the status is attached.
    private fun finishFlow(result: MRGSPrivacyResult) {
        val consumers: List<Consumer<MRGSPrivacyResult>>
        lock.withLock {
            this.result = result
            // Clearing flowRunning lets a later start begin a new run; the completions taken here
            // belong to this run only.
            flowRunning = false
            consumers = flowCompletions.toList()
            flowCompletions.clear()
        }
        // Attach the status at completion time unless the result already carries one.
        val delivered = when (result) {
            is PrivacyResultImpl -> {
                val currentStatus = getStatus()
                if (result.status == null) {
                    // The cast relies on getStatus returning a PrivacyStatusImpl.
                    PrivacyResultImpl(result.kind, result.step, result.exception, currentStatus as PrivacyStatusImpl)
                } else {
                    result
                }
            }
            else -> result
        }
        lock.withLock { this.result = delivered }
        MRGSLog.d("MRGSPrivacy flow finished: $delivered")
        notifyListener()
        // The listener is notified first, then every waiting start caller, with both deliveries
        // posted through MainThread.
        notifyCompletions(consumers, delivered)
    }

    private fun notifyCompletions(
        consumers: List<Consumer<MRGSPrivacyResult>>,
        result: MRGSPrivacyResult,
    ) {
        // An empty list skips the post.
        if (consumers.isEmpty()) return
        MainThread.post {
            consumers.forEach { it.accept(result) }
        }
    }

    // Answers callers that do not wait on a load. It logs only real errors and always posts the
    // completion, including the null answer for Inactive.
    private fun failPrepare(
        completion: Consumer<MRGSPrivacyException?>,
        error: PrivacyExceptionImpl?,
    ) {
        if (error != null) {
            MRGSLog.error("MRGSPrivacy prepare failed: ${error.message}")
        }
        MainThread.post { completion.accept(error) }
    }

    // Only the automatic preparation started by configure uses this, and a null error is ignored.
    private fun notifyPrepareFailure(error: MRGSPrivacyException?) {
        error?.let { MRGSLog.warning("MRGSPrivacy automatic preparation failed: ${it.message}") }
    }

    // Load carries the config read under the lock. Cancelled means the completion was queued
    // behind a running load, and Inactive means already prepared with nothing to reload.
    private sealed interface PrepareAction {
        data class Load(val config: MRGSPrivacyConfig) : PrepareAction

        data class Failure(val error: PrivacyExceptionImpl) : PrepareAction

        data object Cancelled : PrepareAction

        data object Inactive : PrepareAction
    }

    // Finished answers the caller at once, Join waits on the running flow, and Begin starts
    // preparation followed by the flow.
    private sealed interface StartAction {
        data class Finished(val result: MRGSPrivacyResult) : StartAction

        data object Join : StartAction

        data object Begin : StartAction
    }

    companion object {

        /**
         * Adapters are added only when their SDK class is found by name, UMP before Didomi; when
         * neither is found the list is empty.
         */
        private fun createCmpAdapters(): List<PrivacyFlowController> = buildList {
            if (MRGSReflection.isClassExists("games.my.mrgs.ump.MRGSUmp")) {
                add(UmpConsentProvider())
            }
            if (MRGSReflection.isClassExists("games.my.mrgs.didomi.MRGSDidomi")) {
                add(DidomiConsentSource())
            }
        }
    }
}

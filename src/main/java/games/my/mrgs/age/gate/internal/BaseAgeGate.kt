/*
 * Runs the shared flow for requesting a user's age range, while subclasses supply a name, an error
 * domain, a sandbox platform and the real platform request. requestAgeRange starts a coroutine on
 * a background scope that is built on first use. The coroutine logs a request event and reads
 * compliance info, fetching it over GDPR first when the config behavior is BEFORE. It stops if
 * that info says to skip. Otherwise it tries the sandbox content-provider query, or the platform
 * request, under a timeout. Success sets the legal status, logs the result and stores it; each
 * failure type is mapped to an MRGSError, which compliance info may turn into a SKIPPED error.
 * Callbacks run on the main thread.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.util.Log

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateConfig
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeGateRemoteConfigBehavior
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.MRGSAgeRangeResponseErrors
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import games.my.mrgs.age.gate.internal.exceptions.MRGSAgeGateException
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.ComplianceInfo
import games.my.mrgs.gdpr.internal.GDPR
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.internal.utils.unwrapCancellationException
import games.my.mrgs.utils.optional.BiConsumer

import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal abstract class BaseAgeGate : MRGSAgeGate() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later requests can still
     * start. The scope is created on the first request, so getName() is first called then.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(getName()))
    }

    protected abstract fun getName(): String

    /**
     * Used as the error domain for API and unexpected failures. Compliance suppression checks this
     * domain: only errors outside MRGS_DOMAIN can be suppressed.
     */
    protected abstract val domain: String

    protected abstract fun getPlatformSandbox(): MRGSPlatform

    final override fun getConfig(): MRGSAgeGateConfig = AgeGateProvider.getConfig()

    final override fun setUp(context: Context, projectId: String, projectSecret: String) {
        // Falls back to the given context when getApplicationContext() returns null.
        val app: Context = context.getApplicationContext() ?: context
        // Both checks run before AgeGateProvider.setUp, so AgeGateProvider receives the
        // credentials only after both have passed.
        projectId.requireNotEmpty { "projectId cannot be null or empty" }
        projectSecret.requireNotEmpty { "projectSecret cannot be null or empty" }
        AgeGateProvider.setUp(app, projectId, projectSecret)
    }

    final override fun requestAgeRange(
        context: Context,
        callback: BiConsumer<MRGSAgeRangeResponse, MRGSError>
    ) {
        Log.d("MRGService", "[" + getName().toString() + "] #requestAgeRange")
        // Returns at once; the callback is invoked later, on Dispatchers.Main, from this
        // coroutine.
        scope.launch {
            try {
                AgeGateProvider.logEvent(context, Event.Requested())
                // Only BEFORE triggers a network compliance check through setUp's projectId; any
                // other behavior reads the latest stored compliance info.
                val before: Boolean =
                    getConfig().getRequestAgeRangeBehavior() === MRGSAgeGateRemoteConfigBehavior.BEFORE
                val complianceInfo: ComplianceInfo? =
                    requestComplianceInfo(context, before)
                // Throwing here sends control into the catch block below, so a skip is reported
                // through the normal error path.
                if (complianceInfo != null && complianceInfo.getSkipAgeGate()) {
                    throw MRGSAgeGateException(
                        MRGSAgeGateErrors.SKIPPED.getCode(),
                        "requestAgeRange was skipped by compliance info"
                    )
                }
                // A non-positive timeout means no timeout at all
                val timeoutMillis = when (getConfig().getRequestAgeRangeTimeoutSeconds() > 0) {
                    true -> TimeUnit.SECONDS.toMillis(getConfig().getRequestAgeRangeTimeoutSeconds().toLong())
                    false -> Long.MAX_VALUE
                }
                val response = requestAgeRangeWithTimeout(context, timeoutMillis)
                Log.d(
                    "MRGService",
                    "[" + getName().toString() + "]#requestAgeRange response: " + response
                )
                // Legal status, event and stored response are all updated before the caller is
                // notified.
                MRGS.setAgeGateLegalStatus(response.ageLegalStatus)
                AgeGateProvider.logEvent(context, toEventBy(response.getUserLegalStatus()))
                AgeGateProvider.rememberLastResponse(context, response)
                withContext(Dispatchers.Main) {
                    callback.accept(response, null)
                }
            } catch (throwable: Throwable) {
                Log.d(
                    "MRGService",
                    "[" + getName().toString() + "]#requestAgeRange failed: " + throwable.message,
                    throwable
                )
                val responseError: MRGSError
                // AgeRangeApiException keeps its own code in the returned error. ApiException
                // passes its code only to the logged event, and the caller gets UNKNOWN.
                if (throwable is AgeRangeApiException) {
                    val code: Int = throwable.getCode()
                    val errorText =
                        ("[AgeRangeApiException] " + (throwable.message ?: "unknown error"))
                    AgeGateProvider.logEvent(context, Event.Error(domain, code, errorText))
                    responseError = MRGSError(domain, code, errorText)
                } else if (throwable is ApiException) {
                    val code: Int = throwable.getCode()
                    val errorText =
                        ("[ApiException] " + code + ", " + (throwable.message ?: "unknown error"))
                    AgeGateProvider.logEvent(context, Event.Error(domain, code, errorText))
                    responseError = MRGSError(
                        domain,
                        MRGSAgeRangeResponseErrors.UNKNOWN.getCode(),
                        errorText
                    )
                } else if (throwable is MRGSAgeGateException) {
                    AgeGateProvider.logEvent(
                        context,
                        Event.Error(
                            MRGSError.MRGS_DOMAIN,
                            throwable.code,
                            (throwable.message ?: "unknown error")
                        )
                    )
                    responseError = MRGSError(
                        throwable.code,
                        (throwable.message ?: "unknown error")
                    )
                } else if (throwable is TimeoutCancellationException) {
                    val code: Int = MRGSAgeGateErrors.TIMEOUT_ERROR.getCode()
                    val error =
                        (throwable.message ?: MRGSAgeGateErrors.TIMEOUT_ERROR.getMessage())
                    AgeGateProvider.logEvent(
                        context,
                        Event.Error(MRGSError.MRGS_DOMAIN, code, error)
                    )
                    responseError = MRGSError(code, error)
                } else {
                    // Any other failure is reported under the subclass domain with the UNKNOWN
                    // code, using the message of the unwrapped throwable.
                    val code: Int = MRGSAgeRangeResponseErrors.UNKNOWN.getCode()
                    val errorText =
                        ("[Other] " + (throwable.unwrapCancellationException().message
                            ?: "unknown error"))
                    AgeGateProvider.logEvent(context, Event.Error(domain, code, errorText))
                    responseError = MRGSError(domain, code, errorText)
                }
                // Passing false reads only the stored compliance info, so this step needs no
                // projectId and makes no network call.
                val complianceInfo: ComplianceInfo? =
                    requestComplianceInfo(context, false)
                withContext(Dispatchers.Main) {
                    // When suppression applies, the caller gets a SKIPPED code, and the original
                    // code and message are kept inside the error text.
                    if (complianceInfo != null && complianceInfo.getSkipAgeGateErrors() && responseError.getDomain() != MRGSError.MRGS_DOMAIN) {
                        val errorText =
                            ("requestAgeRange error was suppressed by compliance info. " + "original_code: " + responseError.getErrorCode()
                                .toString() + ", " + "original_message: " + responseError.getErrorText())
                        callback.accept(
                            null,
                            MRGSError(MRGSAgeGateErrors.SKIPPED.getCode(), errorText)
                        )
                    } else {
                        callback.accept(null, responseError)
                    }
                }
            }
        }
    }


    /**
     * With rest false, this returns the latest stored info, which may be null. With rest true, it
     * needs the projectId from setUp and suspends until checkCompliance calls back. This step sits
     * outside withTimeout, so the request timeout does not cover it, and its callback must resume
     * the continuation exactly once.
     */
    private suspend fun requestComplianceInfo(
        context: Context,
        rest: Boolean
    ): ComplianceInfo? {
        val gdpr =
            MRGSGDPR.getInstance() as GDPR
        if (!rest) {
            return gdpr.getLatestComplianceInfo(context)
        }
        val projectId = AgeGateProvider.projectId
        if (projectId.isNullOrEmpty()) {
            throw MRGSAgeGateException(
                MRGSAgeGateErrors.INVALID_PARAMS.getCode(),
                "Invalid condition: MRGSAgeGateConfig#remoteConfig is BEFORE, but MRGSAgeGate#setUp has never been called."
            )
        }
        return suspendCoroutine { continuation ->
            gdpr.checkCompliance(
                context, projectId
            ) { info: ComplianceInfo? -> continuation.resume(info) }
        }
    }

    /**
     * The timeout covers both the sandbox query and the platform request. On expiry, withTimeout
     * throws TimeoutCancellationException, which the caller maps to TIMEOUT_ERROR.
     */
    private suspend fun requestAgeRangeWithTimeout(
        context: Context,
        timeoutMillis: Long
    ): MRGSAgeRangeResponse {
        return withTimeout(timeoutMillis) {
            // A sandbox response takes priority over the platform request
            requestAgeRangeSandbox(context) ?: requestAgeRange(context)
        }
    }

    /**
     * Subclasses perform the real platform request here; it is reached only when the sandbox query
     * returns null.
     */
    protected abstract suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse

    /**
     * Queries a content provider on the IO dispatcher. It returns a response, throws a mapped API
     * error or timeout, or returns null so the platform request runs instead.
     */
    private suspend fun requestAgeRangeSandbox(context: Context): MRGSAgeRangeResponse? {
        return withContext(Dispatchers.IO) {
            try {
                // The platform name is computed before the query, so a failure here goes through
                // the same catch handling.
                val platformName: String = getPlatformSandbox().toSandboxName()
                queryAgeRageOrException(
                    context = context,
                    platform = getPlatformSandbox()
                ) { builder ->
                    builder.scheme("content")
                    builder.authority("mrgs_app_age_gate_sandbox")
                    builder.path("getUserAgeData")
                    builder.appendQueryParameter("platform", platformName)
                }
            } catch (throwable: Exception) {
                if (throwable is AgeRangeApiException) {
                    // For the SAMSUNG sandbox, every code except the two Play Store codes becomes
                    // an ApiException, so the caller receives UNKNOWN. The two Play Store codes,
                    // and codes from any other platform, stay AgeRangeApiException with their own
                    // code.
                    if (getPlatformSandbox() === MRGSPlatform.SAMSUNG) {
                        val code: Int = throwable.getCode()
                        if (code != ResponseStatus.PLAY_STORE_VERSION_OUTDATED.getCode() &&
                            code != ResponseStatus.PLAY_STORE_NOT_FOUND.getCode()
                        ) {
                            throw ApiException(code, "[SandboxMode] " + throwable.message)
                        }
                    }
                    throw AgeRangeApiException(
                        throwable.getCode(),
                        "[SandboxMode] " + throwable.message
                    )
                } else if (throwable is TimeoutCancellationException) {
                    throw throwable
                }
                // Other exceptions are ignored
                null
            }
        }
    }
}

/*
 * Adapts the Didomi consent SDK to PrivacyFlowController with no compile-time link, calling the
 * MRGSDidomi wrapper and io.didomi.sdk classes by name through MRGSReflection. initialize loads
 * the wrapper, configures it, registers a proxy listener when the listener interface exists, calls
 * setup, and then polls Didomi's isReady. Whichever of the listener or the poll sees readiness
 * first completes the call and sets initialized. The status getters read Boolean methods on the
 * cached wrapper. show polls consent flags on the main thread until the user has answered or the
 * attempts run out.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSReflection
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyStep
import java.lang.reflect.Proxy

/**
 * Didomi CMP source. Reaches the Didomi SDK only through reflection, looking its types up by name at runtime.
 */
internal class DidomiConsentSource : PrivacyFlowController {

    /**
     * Cached wrapper from loadDidomiInstance; readFlag reads only this cache, so every flag is
     * false until something has loaded it.
     */
    private var didomiInstance: Any? = null

    /**
     * Volatile, so a write is visible to readers on any thread; it is set true only by a
     * successful initialize and cleared by reset.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Stored by onReady and invoked for consent-status events that arrive after initialisation has
     * already finished.
     */
    private var initCallback: (() -> Unit)? = null

    override fun onReady(callback: (() -> Unit)?) { initCallback = callback }

    override fun getTag(): String = "didomi"

    /**
     * isShown and isBlocked do not check initialized, while isRequired, getAccepted and
     * getTagForUnderAge do; the latter two return null rather than false before initialisation.
     */
    override fun isShown(): Boolean = readFlag("shouldUserStatusBeCollected")
    override fun isRequired(): Boolean = initialized && readFlag("isConsentRequired")

    override fun getAccepted(): Boolean? {
        if (!initialized) return null
        return readFlag("hasAcceptedAdvertising")
    }

    /**
     * Always false for this source.
     */
    override fun isCompleted(): Boolean = false

    override fun isBlocked(): Boolean = readFlag("hasAcceptedAgreement")

    override fun getTagForUnderAge(): Boolean? {
        if (!initialized) return null
        return readFlag("hasAcceptedPersonalizedAdvertising")
    }

    override fun reset() {
        // Resolving may load the wrapper; if the wrapper class is absent nothing happens and
        // initialized keeps its value.
        val inst = resolveDidomiInstance() ?: return
        MRGSReflection.invokeDynamicMethod(inst, "reset")
        initialized = false
    }

    override fun show(
        activity: Activity,
        completion: (MRGSPrivacyException?) -> Unit,
    ) {
        val inst = resolveDidomiInstance()
        if (inst == null) {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "Didomi is not in this build",
                    MRGSPrivacyStep.CMP,
                ),
            )
            return
        }
        // When Didomi does not need to collect user status, the call completes at once with no
        // notice shown.
        if (!readFlag("shouldUserStatusBeCollected")) {
            completion(null)
            return
        }
        MRGSReflection.invokeDynamicMethod(inst, "showNotice", arrayOf<Class<*>>(Activity::class.java), activity)
        // Checks immediately, then up to 100 more times at 300 ms intervals (about 30 seconds). It
        // completes with null either when consent is answered or when the attempts run out.
        pollConsent(100, this, completion)
    }

    override fun showAgreement(
        activity: Activity,
        completion: (MRGSPrivacyException?) -> Unit,
    ) {
        val inst = resolveDidomiInstance()
        if (inst == null) {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "Didomi is not in this build",
                    MRGSPrivacyStep.CMP,
                ),
            )
            return
        }
        // Completes right after asking for the preferences screen, without waiting for the user.
        MRGSReflection.invokeDynamicMethod(inst, "showPreferences", arrayOf<Class<*>>(Activity::class.java), activity)
        completion(null)
    }

    override fun initialize(
        context: Context,
        activity: Activity?,
        options: CmpSetupOptions,
        completion: (MRGSPrivacyException?) -> Unit,
    ) {
        // Always reloads the wrapper rather than reusing the cache.
        val inst = loadDidomiInstance()
        if (inst == null) {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "Didomi is not in this build",
                    MRGSPrivacyStep.CMP,
                ),
            )
            return
        }
        val apiKey = options.didomiApiKey
        if (apiKey.isNullOrEmpty()) {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.INVALID_CONFIGURATION,
                    "Didomi apiKey is missing",
                    null,
                ),
            )
            return
        }

        // completed is read and set only inside the main-thread block, so completion fires at most
        // once although both the listener and the poll may call finish; initialized is set before
        // completion runs.
        var completed = false
        val finish: (MRGSPrivacyException?) -> Unit = { error ->
            MainThread.runOnMainThread {
                if (!completed) {
                    completed = true
                    if (error == null) {
                        initialized = true
                    }
                    completion(error)
                }
            }
        }

        MRGSReflection.invokeDynamicMethod(inst, "setInitTimeout", arrayOf<Class<*>>(Int::class.java), options.initTimeoutSeconds)
        MRGSReflection.invokeDynamicMethod(inst, "enableFirebaseConsentSetting", arrayOf<Class<*>>(Boolean::class.java), options.syncWithFirebase)

        val listenerClassName = "games.my.mrgs.didomi.MRGSDidomiListener"
        // If the listener interface is not on the classpath, no listener is registered and
        // readiness is detected by polling alone.
        val listenerClass: Class<*>? = runCatching { Class.forName(listenerClassName) }.getOrNull()
        if (listenerClass != null) {
            val listener = Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass),
            ) { _, method, _ ->
                when (method.name) {
                    "onInitializationSkipped" -> {
                        MRGSLog.d("Didomi skipped its initialisation")
                    }
                    "onReceiveConsentStatus" -> {
                        // wasReady is read before finish can set initialized, so the event that
                        // completes initialisation does not fire initCallback; only later events
                        // do.
                        val wasReady = initialized
                        if (isDidomiInstanceReady()) {
                            finish(null)
                        }
                        if (wasReady) {
                            initCallback?.invoke()
                        }
                    }
                }
                // Every proxied call, handled or not, returns ReflectionDefaults' value for the
                // method's return type.
                ReflectionDefaults.defaultValueFor(method.returnType)
            }
            MRGSReflection.invokeDynamicMethod(inst, "setOnDidomiListener", arrayOf<Class<*>>(listenerClass), listener)
        }

        val noticeId = options.didomiNoticeId
        val localPath = options.didomiLocalConfigurationPath
        // A parameters object is built only when a notice id or a local configuration path is
        // given; otherwise setup receives the bare apiKey.
        val hasExtras = !noticeId.isNullOrEmpty() || !localPath.isNullOrEmpty()
        var params: Any? = null
        if (hasExtras) {
            // Uses the first public constructor with at least seven parameters:
            // apiKey at 0, local configuration path at 1, false at 4 and the notice id at 6.
            try {
                val paramsClass = Class.forName("io.didomi.sdk.DidomiInitializeParameters")
                val ctor = paramsClass.constructors.firstOrNull { it.parameterTypes.size >= 7 }
                if (ctor != null) {
                    // Unfilled slots stay null. A primitive parameter given null makes newInstance
                    // throw, which is caught below and leaves params null, so setup falls back to
                    // the apiKey overload.
                    val args = Array<Any?>(ctor.parameterTypes.size) { null }
                    args[0] = apiKey
                    args[1] = localPath
                    args[4] = false
                    if (ctor.parameterTypes.size > 6) args[6] = noticeId
                    params = ctor.newInstance(*args)
                }
            } catch (e: Exception) {
                MRGSLog.warning("Could not construct DidomiInitializeParameters: ${e.message}")
            }
        }
        if (params != null) {
            MRGSReflection.invokeDynamicMethod(inst, "setup", arrayOf<Class<*>>(Context::class.java, params.javaClass), context.applicationContext, params)
        } else {
            MRGSReflection.invokeDynamicMethod(inst, "setup", arrayOf<Class<*>>(Context::class.java, String::class.java), context.applicationContext, apiKey)
        }

        // Checks now, then up to 50 more times at 200 ms intervals (about 10 seconds). After the
        // last failed check it stops without calling finish, leaving completion to the listener.
        checkReadyThenPoll(50, this, finish)
    }

    private fun resolveDidomiInstance(): Any? {
        didomiInstance?.let { return it }
        return loadDidomiInstance()
    }

    private fun loadDidomiInstance(): Any? {
        if (!MRGSReflection.isClassExists("games.my.mrgs.didomi.MRGSDidomi")) return null
        // Caches whatever getInstance returns, including null.
        return MRGSReflection.invokeStaticMethodWithResult("games.my.mrgs.didomi.MRGSDidomi", "getInstance").also { didomiInstance = it }
    }

    private fun readFlag(method: String): Boolean {
        // A missing wrapper and a non-Boolean result both read as false.
        val inst = didomiInstance ?: return false
        val raw = MRGSReflection.invokeDynamicMethod(inst, method)
        return (raw as? Boolean) ?: false
    }

    private companion object {
        private fun pollInitStatus(
            remaining: Int,
            source: DidomiConsentSource,
            completion: (MRGSPrivacyException?) -> Unit,
        ) {
            checkReadyThenPoll(remaining - 1, source, completion)
        }

        private fun pollConsent(
            remaining: Int,
            source: DidomiConsentSource,
            completion: (MRGSPrivacyException?) -> Unit,
        ) {
            if (!source.readFlag("shouldUserStatusBeCollected") || source.readFlag("hasAcceptedAgreement")) {
                completion(null)
                return
            }
            // With zero attempts left, the call still completes with null rather than an error.
            if (remaining <= 0) {
                completion(null)
                return
            }
            MainThread.postDelayed(300L) {
                pollConsentStep(remaining, source, completion)
            }
        }

        private fun pollConsentStep(
            remaining: Int,
            source: DidomiConsentSource,
            completion: (MRGSPrivacyException?) -> Unit,
        ) {
            pollConsent(remaining - 1, source, completion)
        }

        private fun checkReadyThenPoll(
            remaining: Int,
            source: DidomiConsentSource,
            completion: (MRGSPrivacyException?) -> Unit,
        ) {
            // Readiness comes from Didomi's isReady; if the SDK instance or a Boolean answer is
            // missing, the check falls back to initialized.
            val instance = MRGSReflection.invokeStaticMethodWithResult("io.didomi.sdk.Didomi", "getInstance")
            val ready = instance?.let {
                (MRGSReflection.invokeDynamicMethod(it, "isReady") as? Boolean)
                    ?: source.initialized
            } ?: source.initialized
            if (ready) {
                completion(null)
                return
            }
            if (remaining <= 0) return
            MainThread.postDelayed(200L) {
                pollInitStatus(remaining, source, completion)
            }
        }
    }

    private fun isDidomiInstanceReady(): Boolean {
        // Uses the same readiness test as checkReadyThenPoll; the listener calls it on each
        // consent-status event.
        val didomi = MRGSReflection.invokeStaticMethodWithResult("io.didomi.sdk.Didomi", "getInstance") ?: return initialized
        return (MRGSReflection.invokeDynamicMethod(didomi, "isReady") as? Boolean) ?: initialized
    }
}

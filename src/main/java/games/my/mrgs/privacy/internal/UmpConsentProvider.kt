package games.my.mrgs.privacy.internal

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSReflection
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyStep
import games.my.mrgs.ump.MRGSUmpListener
import games.my.mrgs.ump.MRGSUmpSetupParams
import games.my.mrgs.utils.optional.Consumer
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * [PrivacyFlowController] that drives UMP through [MRGSReflection]. The setup listener and the action callbacks
 * are built as dynamic [Proxy] instances.
 */
internal class UmpConsentProvider : PrivacyFlowController {

    /**
     * Set by onReady and run only from the listener's onConsentStatusReceived, and only after a
     * setup has finished successfully.
     */
    private var consentStatusCallback: (() -> Unit)? = null
    /**
     * Written inside the main-thread block of finish, and on the caller's thread in initialize and
     * reset. The getters may read it from any thread.
     */
    @Volatile
    private var consentStatusReceived = false
    /**
     * Filled by resolveUmp. Until then every UMP flag reads false.
     */
    private var umpInstance: Any? = null

    override fun getTag(): String = TAG

    override fun onReady(callback: () -> Unit) {
        consentStatusCallback = callback
    }

    override fun isShown(): Boolean = safeUmpFlag("shouldUserStatusBeCollected")

    override fun isRequired(): Boolean = safeUmpFlag("isPrivacyOptionsRequired")

    /**
     * Stays null until a successful setup, and again after reset. After that it is the UMP flag.
     */
    override fun getTagForUnderAge(): Boolean? =
        if (consentStatusReceived) safeUmpFlag("hasAcceptedPersonalizedAdvertising") else null

    override fun isBlocked(): Boolean = safeUmpFlag("hasAcceptedAgreement")

    override fun getAccepted(): Boolean? =
        if (consentStatusReceived) safeUmpFlag("hasAcceptedAdvertising") else null

    override fun initialize(
        context: Context,
        activity: Activity?,
        options: CmpSetupOptions,
        completion: (MRGSPrivacyException?) -> Unit
    ) {
        val currentActivity = activity ?: run {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "UMP setup needs an activity",
                    MRGSPrivacyStep.CMP
                )
            )
            return
        }
        val ump = resolveUmp() ?: run {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "UMP is not in this build",
                    MRGSPrivacyStep.CMP
                )
            )
            return
        }
        val setupParams = buildSetupParams(options) ?: run {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.STEP_FAILED,
                    "Privacy step '${MRGSPrivacyStep.CMP.logName}' failed: Could not build UMP setup params",
                    MRGSPrivacyStep.CMP
                )
            )
            return
        }

        // First callback wins; later ones are ignored.
        var isFinished = false
        // Every result is posted to the main thread and isFinished is only touched there, so only
        // the first call reaches completion.
        val finish: (MRGSPrivacyException?) -> Unit = lambda@{ error ->
            MainThread.runOnMainThread {
                if (isFinished) return@runOnMainThread
                isFinished = true
                if (error != null) completion(error) else {
                    // A successful setup counts as a received consent status.
                    consentStatusReceived = true
                    completion(null)
                }
            }
        }

        // Registered before setup, so a result reported while setup runs still reaches finish.
        val setupListener = newConsentStatusListener(finish)
        if (setupListener != null) {
            MRGSReflection.invokeDynamicMethod(
                ump,
                "setOnUmpListener",
                arrayOf<Class<*>>(MRGSUmpListener::class.java),
                setupListener
            )
        }
        // MRGSUmp.setup(activity, params)
        MRGSReflection.invokeDynamicMethod(
            ump,
            "setup",
            arrayOf<Class<*>>(Activity::class.java, MRGSUmpSetupParams::class.java),
            currentActivity,
            setupParams
        )

        // Without the listener class the consent status can never arrive, so complete immediately.
        if (setupListener == null) {
            // Set here as well as in finish, so the flag is true before the posted completion
            // runs.
            consentStatusReceived = true
            finish(null)
        }
    }

    /**
     * Invokes a `MRGSUmp` method that takes `(activity, Consumer<MRGSError?>)` and translates the error callback into
     * a [MRGSPrivacyException?][MRGSPrivacyException]. The `showPreferences` and `showNotice` calls share the same
     * shape; only the method name differs.
     */
    private fun invokeUmpAction(
        methodName: String,
        activity: Activity,
        completion: (MRGSPrivacyException?) -> Unit
    ) {
        // Reuses the cached instance. A failed lookup reports NOT_SUPPORTED instead of calling
        // into UMP.
        val ump = umpInstance ?: resolveUmp() ?: run {
            completion(
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.NOT_SUPPORTED,
                    "UMP is not in this build",
                    MRGSPrivacyStep.CMP
                )
            )
            return
        }
        val consumer = Proxy.newProxyInstance(
            Consumer::class.java.classLoader,
            arrayOf(Consumer::class.java)
        ) { _, method, args -> handleConsentCallback(completion, method, args) }
        // UMPActionFn must match the (Activity, Consumer) parameter types exactly for the
        // reflective lookup to find the method.
        MRGSReflection.invokeDynamicMethod(ump, methodName, UMPActionFn, activity, consumer)
    }

    /**
     * Passes the proxy's `accept(error)` back to the caller. A non-null error is mapped to `STEP_FAILED`, a null
     * argument means success. Any other method invoked on the proxy returns a type default.
     */
    private fun handleConsentCallback(
        completion: (MRGSPrivacyException?) -> Unit,
        method: Method,
        args: Array<Any?>?
    ): Any? {
        if (method.name == "accept") {
            // A null argument, or one that is not an MRGSError, is treated as success.
            val error = (args?.firstOrNull() as? MRGSError)?.let { mrgsError ->
                val detail = mrgsError.errorText
                PrivacyExceptionImpl(
                    MRGSPrivacyErrorCode.STEP_FAILED,
                    "Privacy step '${MRGSPrivacyStep.CMP.logName}' failed" +
                        if (detail.isNullOrEmpty()) "" else ": $detail",
                    MRGSPrivacyStep.CMP
                )
            }
            completion(error)
        }
        // Returned for accept as well; a void return takes null.
        return ReflectionDefaults.defaultValueFor(method.returnType)
    }

    override fun show(activity: Activity, completion: (MRGSPrivacyException?) -> Unit) =
        invokeUmpAction("showNotice", activity, completion)

    override fun showAgreement(activity: Activity, completion: (MRGSPrivacyException?) -> Unit) =
        invokeUmpAction("showPreferences", activity, completion)

    override fun reset() {
        // When UMP is absent this does nothing and the received flag keeps its value.
        val ump = umpInstance ?: resolveUmp() ?: return
        MRGSReflection.invokeDynamicMethod(ump, "reset")
        // After a reset, accepted and isTagForUnderAgeOfConsent read null until the next
        // successful setup.
        consentStatusReceived = false
    }

    /** Looks up the UMP singleton when its class is present and remembers the result. */
    private fun resolveUmp(): Any? {
        // When the class is absent this returns null and leaves umpInstance as it was.
        if (!MRGSReflection.isClassExists(UMP_CLASS)) return null
        return MRGSReflection.invokeStaticMethodWithResult(
            UMP_CLASS,
            "getInstance"
        ).also { umpInstance = it }
    }

    /**
     * Builds an [MRGSUmpSetupParams] via its `Builder`. Setters are called on the `Builder` reflectively;
     * `build()` is invoked once with no args.
     */
    private fun buildSetupParams(options: CmpSetupOptions): Any? {
        // A null builder or a null build() result makes initialize report STEP_FAILED.
        val builder = MRGSReflection.invokeStaticMethodWithResult(UMP_SETUP_PARAMS_CLASS, "newBuilder") ?: return null
        // Each setter is called on the Builder; its return value is ignored.
        MRGSReflection.invokeDynamicMethod(
            builder,
            "setTagForUnderAgeOfConsent",
            BoolArg,
            options.isTagForUnderAgeOfConsent
        )
        // The value is passed as a primitive int to match IntArg; a boxed type would not match the
        // setter.
        MRGSReflection.invokeDynamicMethod(
            builder,
            "setInitTimeout",
            IntArg,
            options.initTimeoutSeconds
        )
        MRGSReflection.invokeDynamicMethod(
            builder,
            "enableFirebaseConsentSetting",
            BoolArg,
            options.syncWithFirebase
        )
        return MRGSReflection.invokeDynamicMethod(builder, "build")
    }

    /**
     * Creates an [MRGSUmpListener] via a dynamic [Proxy]. Returns `null` when the interface cannot be loaded,
     * in which case the caller completes at once. Every result is handed to [finish], which posts to the main thread.
     */
    private fun newConsentStatusListener(finish: (MRGSPrivacyException?) -> Unit): Any? {
        // Loading the class literal throws at runtime when the UMP module is absent, and that is
        // caught here.
        val listenerClass = try {
            MRGSUmpListener::class.java
        } catch (throwable: Throwable) {
            return null
        }
        return Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass)
        ) { _, method, args ->
            when (method.name) {
                "onConsentStatusReceived" -> {
                    // A status that arrives before setup has finished is dropped, so the callback
                    // is never invoked.
                    if (consentStatusReceived) consentStatusCallback?.invoke()
                }

                "onReady" -> finish(null)
                "onError" -> {
                    val error = args?.firstOrNull() as? MRGSError
                    MRGSLog.warning("UMP reported ${error ?: "an error"} during setup")
                    val detail = error?.errorText
                    finish(
                        PrivacyExceptionImpl(
                            MRGSPrivacyErrorCode.STEP_FAILED,
                            "Privacy step '${MRGSPrivacyStep.CMP.logName}' failed" +
                                if (detail.isNullOrEmpty()) "" else ": $detail",
                            MRGSPrivacyStep.CMP
                        )
                    )
                }

                "onInitializationSkipped" -> {
                    // Only NOT_TCF_COUNTRY counts as success. Any other skip reason leaves the
                    // flow waiting for onReady or onError.
                    val reason = args?.firstOrNull() as? Enum<*>
                    if (reason?.name == "NOT_TCF_COUNTRY") finish(null)
                }
            }
            // Returned for every call, handled or not, so methods with primitive return types get
            // a valid value.
            ReflectionDefaults.defaultValueFor(method.returnType)
        }
    }

    /**
     * Reads false when UMP was never resolved, or when the method returns null or a non-Boolean.
     */
    private fun safeUmpFlag(methodName: String): Boolean {
        val ump = umpInstance ?: return false
        return MRGSReflection.invokeDynamicMethod(ump, methodName) as? Boolean ?: false
    }

    /** Consent is collected once the player answered, or when UMP asks for none. */
    override fun isCompleted(): Boolean = consentStatusReceived && (safeUmpFlag("hasAcceptedAgreement") || !isShown())

    private companion object {
        const val TAG = "ump"
        const val UMP_CLASS = "games.my.mrgs.ump.MRGSUmp"
        const val UMP_SETUP_PARAMS_CLASS = "games.my.mrgs.ump.MRGSUmpSetupParams"

        /**
         * Primitive classes, so the lookup matches `boolean` and `int` parameters rather than
         * boxed ones.
         */
        private val BoolArg: Array<Class<*>> = arrayOf(Boolean::class.javaPrimitiveType!!)
        private val IntArg: Array<Class<*>> = arrayOf(Int::class.javaPrimitiveType!!)
        private val UMPActionFn: Array<Class<*>> = arrayOf(Activity::class.java, Consumer::class.java)
    }
}

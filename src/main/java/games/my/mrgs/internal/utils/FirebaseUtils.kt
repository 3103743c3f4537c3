/*
 * Reads the Firebase Analytics app instance ID by reflection, so Firebase is not needed at compile
 * time. getAppInstanceId keeps a successful ID for later calls. After any failure it stops trying
 * and returns null for the rest of the process.
 */
package games.my.mrgs.internal.utils

import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSReflection
import java.util.concurrent.TimeUnit

internal object FirebaseUtils {

    private const val CLASS_FIREBASE = "com.google.firebase.analytics.FirebaseAnalytics"
    private const val CLASS_FIREBASE_TASKS = "com.google.android.gms.tasks.Tasks"

    /**
     * The class lookup runs once, on the first isLibExist call, and its result is reused after
     * that.
     */
    private val isLibExistDelegate = lazy(::lookUpFirebaseClass)

    private const val TIMEOUT = 30000L

    private var appInstanceId: String? = null

    private var disableFirebaseInstanceIdCheck = false

    private fun lookUpFirebaseClass(): Boolean {
        return MRGSReflection.isClassExist(CLASS_FIREBASE)
    }

    @JvmStatic
    fun isLibExist(): Boolean {
        return isLibExistDelegate.value
    }

    @JvmStatic
    fun getAppInstanceId(): String? {
        if (appInstanceId != null) {
            return appInstanceId
        }

        // This flag is set only by the catch block below, so one failure stops all later
        // reflective calls.
        if (disableFirebaseInstanceIdCheck) {
            return null
        }

        try {
            val firebaseAnalytics = MRGSReflection.invokeStaticMethodWithResult(
                CLASS_FIREBASE,
                "getInstance",
                arrayOf(Context::class.java),
                arrayOf(MRGService.getAppContext())
            )
            val appInstanceIdTask = MRGSReflection.invokeDynamicMethod(firebaseAnalytics, "getAppInstanceId")
            // Blocks the calling thread in Tasks.await for up to TIMEOUT (30000 ms). The task's
            // superclass is passed as the parameter type because await is declared for Task, not
            // for the runtime subclass.
            val appInstanceId = MRGSReflection.invokeStaticMethodWithResult(
                CLASS_FIREBASE_TASKS,
                "await",
                arrayOf(appInstanceIdTask.javaClass.superclass, Long::class.java, TimeUnit::class.java),
                arrayOf(appInstanceIdTask, TIMEOUT, TimeUnit.MILLISECONDS)
            )

            // A null result is stored as null, so the next call tries again.
            return appInstanceId?.toString().also { this.appInstanceId = it }
        } catch (e: Throwable) {
            MRGSLog.error("MRGService#appInstanceId failed, cause: ${e.message}", e)
            // Any throwable disables later attempts, for example a missing Firebase class, a
            // reflection error or an await timeout.
            disableFirebaseInstanceIdCheck = true
            return null
        }
    }
}

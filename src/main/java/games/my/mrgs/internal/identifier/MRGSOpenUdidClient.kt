/*
 * Collects an identifier from up to three OPEN_UDID services in other installed packages and keeps
 * the value reported most often. getOpenUDID checks the package permission and finds the services,
 * then queues the callback. Only when no round is already running does it start one ApiCall per
 * service, all sharing one message. Each reply or failure decrements runningCalls; at zero the
 * most frequent value is chosen and every queued callback is notified on the UI thread. Calls
 * after that are answered from the stored result. getOpeUDIDIBlocking runs the same flow as a task
 * on a single thread and waits at most 15 seconds.
 */
package games.my.mrgs.internal.identifier

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message
import androidx.core.content.ContextCompat
import games.my.mrgs.utils.MRGSThreadUtil
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

public class MRGSOpenUdidClient private constructor(internal val application: Application) {

    private val availableServices = mutableListOf<ComponentName>()
    private val isFindingServicesCompleted = AtomicBoolean(false)
    private val callbacks = Collections.synchronizedList(mutableListOf<ResultCallback>())
    /**
     * The first reply of an identifier stores 0, so the counts only matter relative to each other
     * when picking the maximum.
     */
    private val ratedUdids = mutableMapOf<String, Int>()
    private val runningCalls = AtomicInteger(0)
    private val isRequestingCompleted = AtomicBoolean(false)
    private val isRunning = AtomicBoolean(false)
    private val executorService = Executors.newSingleThreadExecutor()
    private var lastError: Exception? = null
    private var popularUdid: String? = null

    private fun hasPermission(): Boolean {
        // The permission name is built from this app's own package name.
        val permission = "${application.packageName}.permission.OPEN_UDID"
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
    }

    public val isServiceAvailable: Boolean
        get() {
            // Services are searched for only on the first access; later reads reuse
            // availableServices.
            findServices()
            return availableServices.isNotEmpty()
        }

    public fun getOpenUDID(callback: ResultCallback) {
        // Once a round has finished, new callbacks are answered from the stored result without
        // asking the services again.
        if (isRequestingCompleted.get()) {
            callbacks.add(callback)
            notifyAboutResult()
            return
        }

        if (!hasPermission()) {
            callback.onFailure(OpenUDIDServicesPermissionException())
            return
        }

        if (!isServiceAvailable) {
            callback.onFailure(OpenUDIDServicesNotAvailableException())
            return
        }

        callbacks.add(callback)

        // Only one round of requests runs at a time. Callbacks added during a round wait in the
        // list and are answered when it ends.
        if (!isRunning.getAndSet(true)) {
            // The counter is set before any call starts, because enqueue can fail synchronously
            // and complete a call at once.
            runningCalls.set(availableServices.size)

            val message = Message.obtain(null, WHAT_OPEN_UDID)

            for (componentName in availableServices) {
                val service = Intent().apply {
                    component = componentName
                }

                ApiCall(this, service, message).enqueue(object : ApiCallback {
                    override fun onSuccess(call: ApiCall, response: Message) {
                        val udid = response.data.getString("udid", null)
                        if (!udid.isNullOrEmpty()) {
                            synchronized(ratedUdids) {
                                val counter = ratedUdids[udid]
                                // For example, replies A, A and B give A=1 and B=0, so A is
                                // chosen.
                                ratedUdids[udid] = if (counter == null) 0 else counter + 1
                            }
                        }
                        onCallCompleted()
                    }

                    override fun onFailure(call: ApiCall, error: Exception) {
                        // Only the most recent failure is kept, and it is reported only if no
                        // service returned a non-empty identifier.
                        lastError = error
                        onCallCompleted()
                    }
                })
            }

        }
    }

    @Throws(Exception::class)
    public fun getOpeUDIDIBlocking(): String? {
        return executorService.submit(OpenUdidTask(this))
            .get(15, TimeUnit.SECONDS)
    }

    private fun onCallCompleted() {
        if (runningCalls.decrementAndGet() == 0) {
            isRunning.set(false)
            isRequestingCompleted.set(true)
            // mutableMapOf keeps insertion order, so on a tie maxByOrNull picks the identifier
            // that arrived first. The result is null when no identifier was recorded.
            popularUdid = ratedUdids.maxByOrNull { it.value }?.key
            notifyAboutResult()
        }
    }

    private fun notifyAboutResult() {
        // The callbacks are copied and the list cleared under its lock, so each callback is
        // notified only once.
        val localCallbacks = mutableListOf<ResultCallback>()
        synchronized(callbacks) {
            localCallbacks.addAll(callbacks)
            callbacks.clear()
        }

        MRGSThreadUtil.runOnUiThread {
            for (callback in localCallbacks) {
                val popularUdid = this.popularUdid
                val lastError = this.lastError
                // A non-empty identifier takes priority over a stored error. With neither,
                // onSuccess receives the null or empty value.
                when {
                    !popularUdid.isNullOrEmpty() -> callback.onSuccess(popularUdid)
                    lastError != null -> callback.onFailure(lastError)
                    else -> callback.onSuccess(popularUdid)
                }
            }
        }
    }

    private fun findServices() {
        // compareAndSet makes the search run only once, even when the permission check below stops
        // it early.
        if (!isFindingServicesCompleted.compareAndSet(false, true)) {
            return
        }

        if (!hasPermission()) {
            return
        }

        val action = "games.my.mrgs.intent.action.OPEN_UDID"
        val services = application.packageManager.queryIntentServices(Intent(action), 0)
        for (service in services) {
            // Services from this app's own package are skipped, and the search stops after three
            // matches from other packages.
            if (service.serviceInfo.packageName != application.packageName) {
                val component = ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)
                availableServices.add(component)

                if (availableServices.size >= 3) {
                    break
                }
            }
        }
    }

    public companion object {

        internal const val WHAT_OPEN_UDID = 1

        @JvmStatic
        public fun getClient(context: Context): MRGSOpenUdidClient {
            // Each call builds a new client with its own state, so results are not shared between
            // instances.
            return MRGSOpenUdidClient(context.applicationContext as Application)
        }
    }

    public interface ResultCallback {
        public fun onSuccess(udid: String?)
        public fun onFailure(error: Exception)
    }
}

/*
 * Polls the Google store in the background between onAppStarted and onAppStopped and saves its
 * country code through MRGS.setUserDefaults. onAppStarted launches at most one polling job, and
 * onAppStopped cancels it. Once a code is saved, the store is unavailable, or its classes or
 * methods are missing, googleStore becomes null and later starts do nothing.
 */
package games.my.mrgs.internal.store

import android.content.Context
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.unwrapCancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

internal class StoreManager(context: Context) {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later starts can still
     * launch jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGServiceStoreManager"))

    private var googleStore: Store? = GoogleStore(context)
    private var updateJob: Job? = null

    fun onAppStarted() {
        if (updateJob?.isActive == true) return

        if (googleStore == null) return

        // The unlocked checks skip the lock in the common case. The recheck inside stops two
        // callers from both launching a job.
        synchronized(this) {
            if (updateJob?.isActive == true) return@synchronized

            if (googleStore != null) {
                updateJob = scope.launch { updateStoresInfo() }
            }
        }
    }

    fun onAppStopped() {
        updateJob?.cancel()
        updateJob = null
    }

    private suspend fun updateStoresInfo() = withContext(Dispatchers.IO) {
        while (true) {
            runCatching {
                val countryCode = googleStore?.getCountryCode()
                if (!countryCode.isNullOrEmpty()) {
                    MRGS.setUserDefaults("billing.google.country_code", countryCode)
                    googleStore = null
                    return@runCatching
                }
            }.onFailure {
                val throwable = it.unwrapCancellationException()
                MRGSLog.d("MRGServiceStoreManager couldn't get google play store country code, cause: $throwable")
                // These errors will not go away on retry, so the store is dropped. Any other error
                // leads to another pass.
                when (throwable) {
                    is NoSuchMethodException,
                    is NoSuchMethodError,
                    is ClassNotFoundException -> googleStore = null
                }
            }
            val googleStore = googleStore ?: break

            if (!googleStore.isAvailable()) {
                this@StoreManager.googleStore = null
                break
            }

            delay(5.seconds)

            if (!isActive) break // Обновляем данные только, пока работает приложение
            if (!googleStore.isAvailable()) break

            val countryCode = this@StoreManager.googleStore?.lastKnownCountryCode
            // A cached code ends the loop without saving it. googleStore stays set, so the next
            // onAppStarted polls again.
            if (!countryCode.isNullOrEmpty()) break
        }
    }
}

/*
 * Keeps a saved list of network and user id watches and polls the CRM server, with growing pauses,
 * until each watch is either reported as subscribed or expires. addWatch adds or replaces a watch
 * and saves the list, but does not start polling. restoreAndRun reloads the saved JSON and starts
 * run when any watch remains. run cancels any earlier job and loops: drop finished watches, save,
 * sleep, poll, drop notified watches. The watches list and the job field are shared between
 * callers and the polling coroutine.
 */
package games.my.mrgs.authentication.crm.internal

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.crm.internal.api.CrmServerApi
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

private const val J_NETWORK = "network"
private const val J_USER_ID = "userId"
private const val J_CRM_NOTIFIED = "crmNotified"
private const val J_TIMESTAMP = "timestamp"
private const val J_EXPIRES_AT = "expiresAt"

/** Internal watcher, polls [CrmServerApi.getSubscriptions] and calls [onNetworksSubscribed]. */
internal class SubscriptionWatcher(
    private val crmApi: CrmServerApi,
    private val langProvider: () -> String,
    private val sezamUserIdProvider: () -> String?,
    private val onNetworksSubscribed: (List<MRGSCRMSubscription>) -> Unit,
) {
    /**
     * crmNotified is the only mutable field; it is volatile because the poll sets it and the
     * pruning steps read it.
     */
    private class Watch(
        val network: MRGSCRMNetwork,
        val userId: String,
        val timestamp: Int,
        val expiresAt: Long,
        crmNotified: Boolean,
    ) {
        companion object {
            /**
             * A missing network or timestamp, or an unknown network name, throws here;
             * restoreAndRun catches this for each entry and skips only that entry.
             */
            fun fromJson(json: JSONObject): Watch = Watch(
                network = MRGSCRMNetwork.valueOf(json.getString("network")),
                userId = json.optString("userId"),
                timestamp = json.getInt("timestamp"),
                expiresAt = json.optLong("expiresAt", 0),
                crmNotified = json.optBoolean("crmNotified", false),
            )
        }

        @Volatile
        var crmNotified: Boolean = crmNotified

        /**
         * now is in seconds; for example, timestamp 1000 and now 87401 differ by 86401, which is
         * over 86400, so the watch has expired. An expiresAt of 0 means no explicit expiry; any
         * other value is compared directly with now.
         */
        fun isExpired(now: Int): Boolean {
            return when {
                now - timestamp > 24 * 60 * 60 -> true
                expiresAt > 0 && now >= expiresAt -> true
                else -> false
            }
        }

        fun toJson(): JSONObject = JSONObject().also {
            it.put("network", network.name)
            it.put("userId", userId)
            it.put("timestamp", timestamp)
            it.put("expiresAt", expiresAt)
            it.put("crmNotified", crmNotified)
        }
    }

    @Volatile
    private var job: Job? = null
    private val watches = CopyOnWriteArrayList<Watch>()

    /**
     * Re-adding the same pair resets its start time and clears crmNotified, so the one-day limit
     * starts again.
     */
    fun addWatch(network: MRGSCRMNetwork, userId: String, expiresAt: Long = 0) {
        watches.removeAll { it.network == network && it.userId == userId }
        watches.add(Watch(network, userId, MRGS.timeUnix(), expiresAt, false))
        persist()
    }

    /**
     * The in-memory list is replaced only when saved data exists, and the call suspends until the
     * polling loop ends.
     */
    suspend fun restoreAndRun() {
        try {
            val json = MRGS.getUserDefaults(WATCHES_KEY, null)
            if (!json.isNullOrEmpty()) {
                val array = JSONArray(json)
                watches.clear()
                (0 until array.length()).forEach { i ->
                    try {
                        watches.add(Watch.fromJson(array.getJSONObject(i)))
                    } catch (t: Exception) {
                        MRGSLog.error("MRGSCRM couldn't parse subscription watch, cause: ", t)
                    }
                }
            }
            if (watches.isNotEmpty()) {
                run()
            }
        } catch (t: Exception) {
            MRGSLog.error("MRGSCRM couldn't restore subscription watches, cause: ", t)
        }
    }

    /**
     * Because of coroutineScope, the caller stays suspended until the launched loop finishes or is
     * cancelled.
     */
    suspend fun run() {
        stop()
        if (watches.isEmpty()) {
            return
        }

        coroutineScope {
            this@SubscriptionWatcher.job = launch {
                // The pause in seconds doubles after each round, capped at one hour: 5, 10, 20 …
                // 2560, then 3600.
                var delay = 5L
                while (isActive && watches.isNotEmpty()) {
                    val now = MRGS.timeUnix()
                    // Pruning happens before the sleep, so a list left empty ends the loop without
                    // a pointless request.
                    watches.removeAll { it.isExpired(now) || it.crmNotified }
                    persist()

                    if (watches.isEmpty()) {
                        break
                    }

                    delay(TimeUnit.SECONDS.toMillis(delay))
                    try {
                        pollSubscriptions()
                        // Watches that were just reported are removed at once, so they are never
                        // reported twice.
                        watches.removeAll { it.crmNotified }
                        persist()
                    } catch (e: Exception) {
                        MRGSLog.d("MRGSCRM#run failed, cause: ${e.message}")
                        // Coroutine cancellation raises this exception type, so a stop() during a
                        // poll ends the loop instead of retrying.
                        if (e is CancellationException) {
                            break
                        }
                    }
                    delay = (delay * 2).coerceAtMost(3600)
                }
            }
        }
    }

    fun stop() {
        // Cancellation is only requested; this call does not wait for the loop to end.
        job?.takeIf { it.isActive }?.cancel()
        job = null
    }

    private suspend fun pollSubscriptions() {
        val lang = langProvider()
        val sezamId = sezamUserIdProvider()
        // Watches with an empty userId are never polled, so they can only leave the list by
        // expiring.
        val uids = watches.map { it.userId }.filter { it.isNotEmpty() }.distinct()
        for (uid in uids) {
            val subs = crmApi.getSubscriptions(uid, lang, sezamId)
            val newSubs = mutableListOf<Subscription>()
            watches.filter { it.userId == uid }.forEach { w ->
                val sub = subs.find { it.network == w.network }
                // A network counts as subscribed only when the server returns a positive
                // subscribedAt.
                if (!w.crmNotified && sub != null && sub.subscribedAt > 0) {
                    w.crmNotified = true
                    newSubs += Subscription(w.network, sub.subscribedAt)
                }
            }
            if (newSubs.isNotEmpty()) {
                // The callback runs once per user id, and only with that user's newly reported
                // networks.
                onNetworksSubscribed(newSubs)
            }
        }
    }

    private fun persist() {
        if (watches.isEmpty()) {
            // Writing null clears the key, which restoreAndRun then reads as nothing saved.
            MRGS.setUserDefaults(WATCHES_KEY, null)
        } else {
            val array = JSONArray()
            watches.forEach { array.put(it.toJson()) }
            MRGS.setUserDefaults(WATCHES_KEY, array.toString())
        }
    }

    private companion object {
        const val WATCHES_KEY : String = "games.my.mrgs.auth.crm.subscription_watches"
    }
}

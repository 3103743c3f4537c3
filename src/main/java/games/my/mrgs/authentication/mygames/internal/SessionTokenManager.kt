/*
 * Saves the session token as a small JSON record stamped with the time it was saved, and returns
 * it only while its lifetime has not passed. Polling runs inside runSessionTokenChecking, which
 * suspends its caller until the loop ends. stopSessionTokenChecking cancels the loop through the
 * shared job field, and each new start calls it first to cancel the job that field points to.
 */
package games.my.mrgs.authentication.mygames.internal

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.mygames.internal.MyGamesDefines.CHECK_SESSION_TOKEN_INTERVAL
import games.my.mrgs.authentication.mygames.internal.MyGamesDefines.CHECK_SESSION_TOKEN_LIMIT_ATTEMPT
import games.my.mrgs.authentication.mygames.internal.MyGamesDefines.KEY_SESSION_TOKEN
import games.my.mrgs.authentication.mygames.internal.MyGamesDefines.SESSION_TOKEN_LIFETIME
import games.my.mrgs.authentication.mygames.internal.MyGamesDefines.TAG
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps the session token sent with an e-mail subscription (for its lifetime, across restarts) and
 * asks the server, every few seconds for a limited number of attempts, for the credentials the
 * subscription page linked to it. Found credentials are handed on once and the token is dropped.
 */
internal class SessionTokenManager(
    private val api: ServerApi,
    private val localeProvider: () -> String,
    private val onCredentialChanged: (MRGSCredentials?) -> Unit
) {
    /**
     * Volatile, so a stop call from another thread sees the job that was last launched.
     */
    @Volatile
    private var job: Job? = null

    fun setSessionToken(sessionToken: String?) {
        // A null or empty token clears the stored record. For example, "abc" saved at time 1000 is
        // stored as {"token":"abc","timestamp":1000}.
        val value = sessionToken?.takeIf { it.isNotEmpty() }?.let {
            JSONObject().put("token", it).put("timestamp", MRGS.timeUnix()).toString()
        }
        MRGS.setUserDefaults(KEY_SESSION_TOKEN, value)
    }

    suspend fun restoreAndRunSessionTokenChecking() {
        // When nothing is stored, or the stored token has expired, no polling starts after a
        // restart.
        if (storedSessionToken() != null) {
            runSessionTokenChecking()
        }
    }

    suspend fun runSessionTokenChecking() {
        stopSessionTokenChecking()
        // coroutineScope waits for the launched child, so this call returns only when the loop
        // breaks, runs out of attempts or is cancelled.
        coroutineScope {
            job = launch {
                for (attempt in 1..CHECK_SESSION_TOKEN_LIMIT_ATTEMPT) {
                    // The wait comes before each check, including the first one.
                    delay(TimeUnit.SECONDS.toMillis(CHECK_SESSION_TOKEN_INTERVAL.toLong()))
                    // Stops early once the token has been cleared by another call or its lifetime
                    // has passed.
                    val token = storedSessionToken() ?: break
                    try {
                        val credentials = api.checkSessionToken(token, localeProvider())
                        if (credentials != null) {
                            // The token is cleared before the callback, so neither this loop nor a
                            // later restore checks the same token again.
                            setSessionToken(null)
                            onCredentialChanged(credentials)
                            break
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // HTTP errors and bad responses are only logged, and the next attempt
                        // follows after the usual delay.
                        MRGSLog.d("$TAG session token check failed, cause: ${e.message}")
                    }
                }
            }
        }
    }

    fun stopSessionTokenChecking() {
        job?.cancel()
        job = null
    }

    /** The stored token, or null when there is none or its lifetime has passed. */
    private fun storedSessionToken(): String? = try {
        // Example: with a lifetime of 600, a record stamped 1000 gives its token up to time 1600
        // and null after that. Any parse failure also gives null.
        MRGS.getUserDefaults(KEY_SESSION_TOKEN, null)?.takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it) }
            ?.takeIf { MRGS.timeUnix() - it.getInt("timestamp") <= SESSION_TOKEN_LIFETIME }
            ?.getString("token")
    } catch (e: Exception) {
        null
    }
}

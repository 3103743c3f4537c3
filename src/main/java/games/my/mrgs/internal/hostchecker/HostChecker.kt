/*
 * Probes a list of HTTP or HTTPS URLs in parallel with HEAD requests and reports which ones
 * respond and how fast. check launches one async probe per host on the IO dispatcher, with a
 * semaphore allowing eight probes to run at once. Each probe validates the URL, then makes up to
 * retryCount+1 attempts and times how long the response code takes to arrive. Outcomes are split
 * into reachable hosts sorted by latency and unreachable hosts carrying an MRGSError code. The
 * callback runs once on callbackDispatcher, which is Main by default. Any exception the callback
 * throws is logged and swallowed.
 */
package games.my.mrgs.internal.hostchecker

import android.util.Log
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSHostChecker
import games.my.mrgs.utils.optional.Consumer
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

private const val MAX_CONCURRENT_CHECKS = 8
private const val TAG = "MRGSHostChecker"

/**
 * Both the scope and the callback dispatcher can be injected. The default scope uses a
 * SupervisorJob, so a failure in one check call doesn't cancel other check calls launched on the
 * same scope.
 */
class HostChecker @JvmOverloads constructor(
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Default +
            CoroutineName("MRGSHostChecker")
    ),
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : MRGSHostChecker() {

    override fun check(
        hosts: List<String>,
        callback: Consumer<HostCheckResult>
    ) {
        check(
            hosts = hosts,
            config = HostCheckConfig.newBuilder().build(),
            callback = callback
        )
    }

    override fun check(
        hosts: List<String>,
        config: HostCheckConfig,
        callback: Consumer<HostCheckResult>
    ) {
        // An empty list throws synchronously on the caller's thread. Bad individual entries are
        // not rejected here; they come back later as unreachable hosts.
        require(hosts.isNotEmpty()) { "hosts must not be empty" }

        // Takes a snapshot, so the caller can change its own list while the checks run.
        val targets = hosts.toList()

        scope.launch(Dispatchers.IO) {
            // Limits the number of hosts checked at the same time.
            val semaphore = Semaphore(permits = DEFAULT_CONCURRENCY)

            // awaitAll returns the outcomes in the same order as targets. checkHost turns both
            // validation and connection errors into Unreachable outcomes.
            val outcomes = targets
                .map { host ->
                    async {
                        semaphore.withPermit {
                            checkHost(
                                host = host,
                                config = config
                            )
                        }
                    }
                }
                .awaitAll()

            // Sorting by latency makes the first entry the fastest host, which getBestHost relies
            // on. sortedBy is stable, so hosts with equal latency keep their input order.
            val availableHosts = outcomes
                .filterIsInstance<HostOutcome.Reachable>()
                .map { it.info }
                .sortedBy { it.responseTimeMs }
            val unreachableHosts = outcomes
                .filterIsInstance<HostOutcome.Unreachable>()
                .map { it.info }

            withContext(callbackDispatcher) {
                try {
                    callback.accept(
                        games.my.mrgs.internal.hostchecker.HostCheckResult(
                            hosts = availableHosts,
                            unreachableHosts = unreachableHosts
                        )
                    )
                } catch (error: Exception) {
                    Log.e(
                        TAG,
                        "MRGSHostChecker#check consumer threw exception (ignore it): ",
                        error
                    )
                }
            }
        }
    }

    /**
     * A URL that fails validation returns Unreachable with the default code -1 before any network
     * attempt is made.
     */
    private suspend fun checkHost(host: String, config: HostCheckConfig): HostOutcome {
        val url = try {
            validateUrl(host)
        } catch (error: Exception) {
            return HostOutcome.Unreachable(
                unreachable(
                    host = host,
                    message = message(error)
                )
            )
        }

        var lastError: Exception? = null
        // For example, retryCount 2 and retryDelayMs 500 give three attempts, waiting 0, 500 and
        // 500 ms before each one. The return inside repeat exits checkHost, so the first success
        // ends the loop.
        repeat(config.retryCount + 1) { attempt ->
            if (attempt > 0 && config.retryDelayMs > 0) {
                delay(config.retryDelayMs)
            }

            var connection: HttpURLConnection? = null

            try {
                connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "HEAD"
                    connectTimeout = config.connectTimeoutMs.toInt()
                    readTimeout = config.readTimeoutMs.toInt()
                    // Redirects are not followed, so a 3xx answer counts as reachable and keeps
                    // its own status code.
                    instanceFollowRedirects = false
                    useCaches = false
                }

                // Timing starts just before responseCode, which opens the connection and sends the
                // request. The latency therefore covers DNS lookup, connect, TLS and the HEAD
                // round trip.
                val start = System.nanoTime()

                val responseCode = connection.responseCode
                // HttpURLConnection returns -1 when the reply is not valid HTTP. Throwing here
                // treats that as a failed attempt, so it can be retried.
                if (responseCode < 0) {
                    throw IOException("Server returned no HTTP response")
                }

                val latency = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)

                // Any status code of zero or more counts as reachable, including 4xx and 5xx.
                return HostOutcome.Reachable(
                    games.my.mrgs.internal.hostchecker.HostInfo(
                        host = host,
                        responseTimeMs = latency,
                        httpStatusCode = responseCode
                    )
                )
            } catch (error: Exception) {
                lastError = error
            } finally {
                // Runs after every attempt, including the successful one, because finally also
                // runs on the early return.
                connection?.disconnect()
            }
        }

        // Reached only after every attempt has failed. The error code and message come from the
        // last attempt's exception.
        return HostOutcome.Unreachable(
            unreachable(
                host = host,
                codeOfMrgsError = errorCode(lastError),
                message = message(lastError)
            )
        )
    }

    /**
     * Throws IllegalArgumentException for blank input, a scheme other than HTTP or HTTPS, or a
     * missing host; URI.create also throws it for malformed syntax. For example, "example.com" has
     * no scheme, so url.scheme is null and both equals checks return false.
     */
    private fun validateUrl(host: String): URL {
        require(host.isNotBlank()) { "host must not be empty" }

        val url = URI.create(host.trim())

        require(
            url.scheme.equals("http", ignoreCase = true) ||
                url.scheme.equals("https", ignoreCase = true)
        ) {
            "Host URL must use HTTP or HTTPS: $host"
        }

        require(url.host != null) {
            "Invalid host URL: $host"
        }

        return url.toURL()
    }

    // Maps the first recognised exception in the cause chain to an error code.
    private fun errorCode(error: Throwable?): Int {
        var current: Throwable? = error

        while (current != null) {
            // The four specific types are tested before IOException because each of them is an
            // IOException subclass. The outer exception is matched first, so an IOException that
            // wraps a SocketTimeoutException gives -6, not -3.
            when {
                current is UnknownHostException ->
                    return -2

                current is SocketTimeoutException ->
                    return -3

                current is ConnectException ->
                    return -4

                current is SSLException ->
                    return -5

                current is IOException ->
                    return -6
            }

            current = current.cause
        }

        // Returned when the error is null or nothing in its cause chain is an IOException.
        return -7
    }

    /**
     * The default code -1 marks URL validation failures; network failures pass a code from
     * errorCode.
     */
    private fun unreachable(
        host: String,
        codeOfMrgsError: Int = -1,
        message: String
    ): UnreachableHostInfo {
        return games.my.mrgs.internal.hostchecker.UnreachableHostInfo(
            host = host,
            error = MRGSError(codeOfMrgsError, message)
        )
    }

    /**
     * Uses the exception's message when it is non-empty. Otherwise it falls back to the
     * exception's simple class name, and to a fixed text when the throwable itself is null.
     */
    private fun message(throwable: Throwable?): String {
        return throwable?.message
            ?.takeIf { it.isNotEmpty() }
            ?: throwable?.javaClass?.simpleName
            ?: "Unknown host check error"
    }

    /**
     * Wrapping each host's outcome lets the combined results be split with filterIsInstance after
     * awaitAll.
     */
    private sealed class HostOutcome {
        class Reachable(val info: HostInfo) : HostOutcome()
        class Unreachable(val info: UnreachableHostInfo) : HostOutcome()
    }

    private companion object {
        const val TAG = "MRGSHostChecker"
        const val DEFAULT_CONCURRENCY = 8
    }
}

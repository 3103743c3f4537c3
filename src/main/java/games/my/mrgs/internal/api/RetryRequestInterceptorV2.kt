/*
 * Sends each HTTP call through the chain in a retry loop. The request gets a User-Agent and a
 * fresh unique id, and it is resent while the retry configuration allows. Between attempts the
 * thread sleeps for the configured delay. After a response, the id is rotated so the next attempt
 * carries the previous id and that response's status. The returned response is stamped with
 * timings covering all attempts and waits.
 */
package games.my.mrgs.internal.api

import games.my.mrgs.MRGS
import games.my.mrgs.internal.api.HttpRequestRetry.Configuration
import games.my.mrgs.internal.api.HttpRequestRetry.DelayContext
import games.my.mrgs.internal.api.HttpRequestRetry.ShouldRetryContext
import games.my.mrgs.internal.utils.ThreadUtils
import java.io.IOException

internal class RetryRequestInterceptorV2 (retry: Configuration.() -> Unit = { }): Interceptor {

    private val retryConfig = Configuration().apply(retry)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        var ongoingRequest = withRequestId(withUserAgent(chain.request()))  // request in progress (request-id & previous request info)
        // A configuration attached to the request takes precedence over the one given to this
        // interceptor.
        val retryConfig = chain.request().retryConfiguration ?: this.retryConfig
        val maxRetry = retryConfig.maxRetries
        val startTime = System.currentTimeMillis()
        var finishedAttempt: HttpResponse? = null  // final attempt outcome
        var finishedError: Throwable? = null  // final attempt outcome
        // Counts finished attempts. With maxRetries = 2, attempts 0, 1 and 2 run, and at 2 the
        // checks fail, so at most three sends happen.
        var retryState = 0
        do {
            try {
                finishedAttempt = chain.proceed(ongoingRequest)
                // Retry decisions are made against the original chain request, not the
                // id-rewritten one being sent.
                if (retryState < maxRetry && retryConfig.shouldRetry(chain.request(), finishedAttempt, ShouldRetryContext(retryState))) {
                    // do nothing
                } else {
                    // injecting metrics
                    return finishedAttempt.newBuilder()
                        .startTimeDirty(startTime)
                        .endTimeDirty(System.currentTimeMillis()).build()
                }
            } catch (err: Throwable) {
                // An exception is rethrown as is once retries run out or the configuration
                // declines it; otherwise the loop goes on.
                if (retryState >= maxRetry || !retryConfig.shouldRetryOnException(
                        chain.request(), err, ShouldRetryContext(retryState))) {
                    throw err
                }
                finishedError = err
            }
            // Incremented before the delay, so the first wait is computed with 1, not 0.
            retryState++
            // await NEXT retryState
            ThreadUtils.sleepSafe(retryConfig.delayMillis(
                DelayContext(chain.request(), finishedAttempt, finishedError),
                retryState
            ).toLong())
            if (finishedAttempt != null) {
                // prepare request for the next retry attempt
                ongoingRequest = swapRequestId(ongoingRequest, finishedAttempt) ?: continue
            }
        } while (true)
    }

    private fun withUserAgent(request: HttpRequest): HttpRequest {
        return request.newBuilder()
            .addHeader("User-Agent", "MRGSHTTPRequest")
            .build()
    }

    private fun withRequestId(request: HttpRequest): HttpRequest {
        return request.newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())
            .build()
    }

    // Builds the next attempt's request with a new id, the old id as the previous identifier, and
    // the failed response's code and message. With no id header present, the previous identifier
    // is sent empty.
    private fun swapRequestId(request: HttpRequest, response: HttpResponse): HttpRequest {
        val currentId = request.headers()
            .firstOrNull { it.first == "mrgs-request-unique-id" }
        if (currentId != null) {
            request.headers.remove(currentId)  // swap request-ids, old one goes as retry
        }
        return request.newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())  // new one
            .addHeader("mrgs-previous-request-identifier", currentId?.second ?: "")  // old one
            .addHeader("mrgs-previous-request-fail-reason", "code: ${response.code()} message: ${response.message()}")  // fail info
            .build()
    }
}

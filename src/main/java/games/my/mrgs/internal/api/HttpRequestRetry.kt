package games.my.mrgs.internal.api

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.math.pow

class HttpRequestRetry {
    class Configuration {
        /**
         * The maximum number of retry attempts before giving up.
         */
        var maxRetries: Int = 3

        /**
         * Fills all three lateinit criteria, so none of them is read before being set.
         */
        init {
            retryOnServerErrors()
            retryOnException()
            exponentialDelay()
        }

        internal lateinit var shouldRetry: (HttpRequest, HttpResponse, ShouldRetryContext) -> Boolean
        internal lateinit var shouldRetryOnException: (HttpRequest, Throwable, ShouldRetryContext) -> Boolean
        internal lateinit var delayMillis: (DelayContext, Int) -> Long

        /**
         * Sets the maximum number of retry attempts to 0 and disables all retries.
         */
        fun noRetry() {
            // The delay function is left as it was.
            maxRetries = 0
            shouldRetry = { _, _, _ -> false }
            shouldRetryOnException = { _, _, _ -> false }
        }

        /**
         * Sets a criterion for selecting whether a request should be retried depending on its response.
         */
        fun retryIf(block: (HttpRequest, HttpResponse, ShouldRetryContext) -> Boolean) {
            this.shouldRetry = block
        }

        fun retryOnServerErrors() {
            retryIf { _, response, _ -> !response.isSuccessful }
        }

        fun retryOnException(retryOnTimeout: Boolean = false) {
            retryOnExceptionIf { _, cause, _ -> cause is IOException && (retryOnTimeout || cause !is SocketTimeoutException) }
        }

        /**
         * Sets a criterion for selecting whether a request should be retried depending on its failure.
         *
         * You can retry on any exception thrown during a request processing pipeline.
         */
        fun retryOnExceptionIf(block: (HttpRequest, Throwable?, ShouldRetryContext) -> Boolean) {
            this.shouldRetryOnException = block
        }

        /**
         * Sets the delay before the next retry.
         */
        fun delayMillis(block: (DelayContext, Int) -> Long) {
            this.delayMillis = block
        }

        /**
         * Sets the delay before a next retry to be the value calculated by the exponential formula.
         */
        fun exponentialDelay(base: Double = 2.0, maxDelayMs: Long = 30000) {
            // check() throws IllegalStateException when either value is zero or negative.
            check(base > 0)
            check(maxDelayMs > 0)
            // The delay is 1000 × retrySeconds (when a response exists) plus min(maxDelayMs, 500 ×
            // base^attempt). With base 2 and attempt 3, that is 4000 ms, or 6000 ms with
            // retrySeconds = 2. Attempt 6 gives 32000, which is capped at 30000. The cap never
            // limits the retrySeconds part.
            delayMillis { context, attempt ->
                (context.response?.let { 1000 * (it.retrySeconds ?: 0) } ?: 0) +
                        minOf(maxDelayMs.toDouble(), 500.0 * base.pow(attempt.toDouble())).toLong()
            }
        }
    }

    class ShouldRetryContext(
        val retryCount: Int
    )

    class DelayContext(
        val request: HttpRequest,
        val response: HttpResponse?,
        val cause: Throwable?
    )
}

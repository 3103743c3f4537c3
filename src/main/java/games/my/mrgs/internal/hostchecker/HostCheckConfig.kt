/*
 * Holds host-check settings that don't change once built, and creates them through a builder that
 * validates its input. The builder starts at zero retries, no retry delay, and ten-second connect
 * and read timeouts. Each setter rejects out-of-range input with IllegalArgumentException and
 * returns the same builder so calls can be chained. build copies the current values into a new
 * config.
 */
package games.my.mrgs.internal.hostchecker

import games.my.mrgs.MRGSHostChecker
import java.util.concurrent.TimeUnit

public class HostCheckConfig(
    private val retryCount: Int,
    private val retryDelayMs: Long,
    private val connectTimeoutMs: Long,
    private val readTimeoutMs: Long,
) : MRGSHostChecker.HostCheckConfig() {

    override fun getRetryCount(): Int = retryCount
    override fun getRetryDelayMs(): Long = retryDelayMs
    override fun getConnectTimeoutMs(): Long = connectTimeoutMs
    override fun getReadTimeoutMs(): Long = readTimeoutMs

    public class Builder : MRGSHostChecker.HostCheckConfig.Builder() {

        private var retryCount: Int = 0
        private var retryDelayMs: Long = 0L
        private var connectTimeoutMs: Long = TimeUnit.SECONDS.toMillis(10)
        private var readTimeoutMs: Long = TimeUnit.SECONDS.toMillis(10)

        override fun setRetryCount(retryCount: Int): MRGSHostChecker.HostCheckConfig.Builder = apply {
            require(retryCount >= 0) { "retryCount must not be negative" }
            this.retryCount = retryCount
        }

        override fun setRetryDelayMs(retryDelayMs: Long): MRGSHostChecker.HostCheckConfig.Builder = apply {
            require(retryDelayMs >= 0) { "retryDelayMs must not be negative" }
            this.retryDelayMs = retryDelayMs
        }

        override fun setConnectTimeoutMs(connectTimeoutMs: Long): MRGSHostChecker.HostCheckConfig.Builder = apply {
            // The upper bound is Int.MAX_VALUE because HostChecker converts this value with toInt
            // for HttpURLConnection. Zero is refused because HttpURLConnection treats a zero
            // timeout as waiting indefinitely.
            require(connectTimeoutMs in 1L..Int.MAX_VALUE.toLong()) {
                "connectTimeoutMs must be between 1 and ${Int.MAX_VALUE}"
            }
            this.connectTimeoutMs = connectTimeoutMs
        }

        override fun setReadTimeoutMs(readTimeoutMs: Long): MRGSHostChecker.HostCheckConfig.Builder = apply {
            require(readTimeoutMs in 1L..Int.MAX_VALUE.toLong()) {
                "readTimeoutMs must be between 1 and ${Int.MAX_VALUE}"
            }
            this.readTimeoutMs = readTimeoutMs
        }

        /**
         * The config is a snapshot, so setter calls made after build do not change an instance
         * that already exists.
         */
        override fun build(): MRGSHostChecker.HostCheckConfig =
            HostCheckConfig(retryCount, retryDelayMs, connectTimeoutMs, readTimeoutMs)
    }
}

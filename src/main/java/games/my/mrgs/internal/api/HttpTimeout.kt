/*
 * Holds the three timeout values for one request: total request, connect and read, in
 * milliseconds. The values are gathered in Configuration and then fixed by build(), which is the
 * only way to create one.
 */
package games.my.mrgs.internal.api

class HttpTimeout private constructor(
    val requestTimeoutMillis: Long,
    val connectTimeoutMillis: Long,
    val readTimeoutMillis: Long
) {

    /**
     * Values given through these constructor parameters skip the positive-value checks in the
     * setters, and each one defaults to 0.
     */
    class Configuration(
        private var requestTimeoutMillis: Long = 0L,
        private var connectTimeoutMillis: Long = 0L,
        private var readTimeoutMillis: Long = 0L
    ) {
        var requestTimeout: Long
            set(value) {
                // Setting 0 or a negative value throws IllegalArgumentException and leaves the
                // stored value as it was.
                if (value <= 0) throw IllegalArgumentException("Only positive timeout value is allowed")
                requestTimeoutMillis = value
            }
            get() = requestTimeoutMillis

        var connectTimeout: Long
            set(value) {
                if (value <= 0) throw IllegalArgumentException("Only positive timeout value is allowed")
                connectTimeoutMillis = value
            }
            get() = connectTimeoutMillis

        var readTimeout: Long
            set(value) {
                if (value <= 0) throw IllegalArgumentException("Only positive timeout value is allowed")
                readTimeoutMillis = value
            }
            get() = readTimeoutMillis

        /**
         * Copies the current values, so later changes to this Configuration do not affect an
         * HttpTimeout that was already built.
         */
        fun build(): HttpTimeout {
            return HttpTimeout(requestTimeoutMillis, connectTimeoutMillis, readTimeoutMillis)
        }
    }
}

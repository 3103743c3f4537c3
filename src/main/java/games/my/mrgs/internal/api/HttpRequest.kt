/*
 * A request of the SDK's client, made through Builder, which defaults to GET with no body, no
 * headers and no per-request retry or timeout settings. newBuilder copies every field, so an
 * interceptor can derive a changed request while the original stays as it was.
 */
package games.my.mrgs.internal.api

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/** A request of the SDK's HTTP client (sent by RestClient over OkHttp). */
class HttpRequest private constructor(builder: Builder) {
    /**
     * build throws IllegalArgumentException when url was never set.
     */
    val url: HttpUrl = requireNotNull(builder.url) { "url is required" }
    val method: String = builder.method
    val body: Body? = builder.body

    /** The headers as (name, value) pairs, in the order they were added. */
    @JvmField
    val headers: MutableList<Pair<String, String>> = builder.headers.toMutableList()
    val retryConfiguration: HttpRequestRetry.Configuration? = builder.retryConfiguration
    val timeoutConfiguration: HttpTimeout? = builder.timeoutConfiguration

    fun headers(): List<Pair<String, String>> = headers

    /**
     * Headers go into the new builder's own list, so adding headers there leaves this request's
     * list unchanged; the Body object is shared.
     */
    fun newBuilder(): Builder = Builder().also {
        it.url = url
        it.method = method
        it.body = body
        it.headers.addAll(headers)
        it.retryConfiguration = retryConfiguration
        it.timeoutConfiguration = timeoutConfiguration
    }

    override fun toString(): String = "HttpRequest($method $url)"

    class Builder {
        internal var url: HttpUrl? = null
        internal var method: String = "GET"
        internal var body: Body? = null
        internal val headers = mutableListOf<Pair<String, String>>()
        internal var retryConfiguration: HttpRequestRetry.Configuration? = null
        internal var timeoutConfiguration: HttpTimeout? = null

        /**
         * toHttpUrl throws here, at build time, for a malformed or non-http(s) URL, not later at
         * send.
         */
        fun url(url: String): Builder = apply { this.url = url.toHttpUrl() }

        /**
         * Clearing the body means a builder switched from post to get carries no stale body.
         */
        fun get(): Builder = apply {
            method = "GET"
            body = null
        }

        fun head(): Builder = apply {
            method = "HEAD"
            body = null
        }

        fun post(body: Body): Builder = apply {
            method = "POST"
            this.body = body
        }

        fun addHeader(name: String, value: String): Builder = apply { headers.add(name to value) }

        fun retryConfiguration(configuration: HttpRequestRetry.Configuration?): Builder =
            apply { retryConfiguration = configuration }

        fun timeoutConfiguration(timeout: HttpTimeout?): Builder = apply { timeoutConfiguration = timeout }

        fun build(): HttpRequest = HttpRequest(this)
    }

    /**
     * create with a String encodes it as UTF-8. A null mediaType makes RestClient send the body
     * with no content type.
     */
    class Body private constructor(val mediaType: MediaType?, val content: ByteArray) {
        companion object {
            @JvmStatic
            fun create(mediaType: MediaType?, content: ByteArray): Body = Body(mediaType, content)

            @JvmStatic
            fun create(mediaType: MediaType?, content: String): Body = Body(mediaType, content.toByteArray())
        }
    }
}

/*
 * Runs each call through a chain: execute starts a Chain at index 0, and each interceptor gets a
 * Chain for the next index. The proceed past the last interceptor converts the request to OkHttp
 * and sends it. enqueue runs the same execute on a shared pool of daemon threads. cancel sets a
 * flag that every proceed checks and also cancels the OkHttp call in flight.
 */
package games.my.mrgs.internal.api

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The SDK's HTTP client: runs each request through its interceptors, in the order added, and
 * sends it with OkHttp. A request's own timeouts (HttpTimeout) override the client's.
 */
class RestClient private constructor(
    private val okHttp: OkHttpClient,
    private val interceptors: List<Interceptor>
) {
    /**
     * Nothing is sent until execute or enqueue.
     */
    fun newCall(request: HttpRequest): Call = RealCall(request)

    /**
     * The interceptor list is copied, so adding to the new builder leaves this client unchanged;
     * OkHttp's newBuilder shares its connection pool and dispatcher.
     */
    fun newBuilder(): Builder = Builder(okHttp.newBuilder(), interceptors.toMutableList())

    class Builder internal constructor(
        private val okHttp: OkHttpClient.Builder,
        private val interceptors: MutableList<Interceptor>
    ) {
        constructor() : this(OkHttpClient.Builder(), mutableListOf())

        fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun connectTimeout(millis: Long) = apply { okHttp.connectTimeout(millis, TimeUnit.MILLISECONDS) }

        fun readTimeout(millis: Long) = apply { okHttp.readTimeout(millis, TimeUnit.MILLISECONDS) }

        fun build(): RestClient = RestClient(okHttp.build(), interceptors.toList())
    }

    private inner class RealCall(private val original: HttpRequest) : Call {
        @Volatile
        private var canceled = false
        @Volatile
        private var networkCall: okhttp3.Call? = null

        override fun request(): HttpRequest = original

        /**
         * With two interceptors, proceed at index 0 calls interceptors[0] with Chain 1. Its
         * proceed calls interceptors[1] with Chain 2, and that proceed sees 2 == size and sends.
         */
        override fun execute(): HttpResponse = Chain(0, original).proceed(original)

        /**
         * Runs on a pool thread, so the callback also runs there. Non-IO exceptions are wrapped so
         * onFailure always gets an IOException, and after a failure onResponse is not called.
         */
        override fun enqueue(callback: Callback) {
            EXECUTOR.execute {
                val response = try {
                    execute()
                } catch (e: IOException) {
                    return@execute callback.onFailure(this, e)
                } catch (e: Exception) {
                    return@execute callback.onFailure(this, IOException(e.message, e))
                }
                callback.onResponse(this, response)
            }
        }

        /**
         * The flag stops later proceed calls, such as a retry, and the OkHttp cancel aborts the
         * send already under way.
         */
        override fun cancel() {
            canceled = true
            networkCall?.cancel()
        }

        private inner class Chain(private val index: Int, private val request: HttpRequest) : Interceptor.Chain {
            override fun request(): HttpRequest = request

            override fun proceed(request: HttpRequest): HttpResponse {
                // An interceptor that calls proceed again after cancel gets InterruptedIOException
                // instead of a new attempt.
                if (canceled) throw InterruptedIOException("Canceled")
                return if (index < interceptors.size) {
                    interceptors[index].intercept(Chain(index + 1, request))
                } else {
                    send(request)
                }
            }
        }

        private fun send(request: HttpRequest): HttpResponse {
            // Only positive values override. For example, a request timeout of 0, connect 5000 and
            // read 0 changes only the connect timeout, and the rest keep the client's values.
            val client = request.timeoutConfiguration?.let { t ->
                okHttp.newBuilder().apply {
                    if (t.requestTimeoutMillis > 0) callTimeout(t.requestTimeoutMillis, TimeUnit.MILLISECONDS)
                    if (t.connectTimeoutMillis > 0) connectTimeout(t.connectTimeoutMillis, TimeUnit.MILLISECONDS)
                    if (t.readTimeoutMillis > 0) readTimeout(t.readTimeoutMillis, TimeUnit.MILLISECONDS)
                }.build()
            } ?: okHttp
            val body = request.body?.let { it.content.toRequestBody(it.mediaType?.toString()?.toMediaTypeOrNull()) }
            val okRequest = Request.Builder().url(request.url).apply {
                request.headers().forEach { (name, value) -> addHeader(name, value) }
                // OkHttp rejects a POST with no body, so an empty one is supplied.
                method(request.method, body ?: if (request.method == "POST") ByteArray(0).toRequestBody() else null)
            }.build()
            val call = client.newCall(okRequest)
            // Stored before the flag is checked again, so a cancel that lands between the check in
            // proceed and this assignment still aborts the call.
            networkCall = call
            if (canceled) call.cancel()
            // use closes the OkHttp response after the whole body is read into a String, so the
            // answer holds no open connection.
            call.execute().use { response ->
                return HttpResponse.Builder()
                    .request(request)
                    .code(response.code)
                    .message(response.message)
                    .body(response.body?.string())
                    .apply { response.headers.forEach { (name, value) -> addHeader(name, value) } }
                    .startTime(response.sentRequestAtMillis)
                    .endTime(response.receivedResponseAtMillis)
                    .build()
            }
        }
    }

    private companion object {
        /**
         * Threads are made on demand and reused, and idle ones end after a minute. They are
         * daemons, so pending calls do not keep the process alive.
         */
        val EXECUTOR: ExecutorService = Executors.newCachedThreadPool { r ->
            Thread(r, "MRGSRestClient").apply { isDaemon = true }
        }
    }
}

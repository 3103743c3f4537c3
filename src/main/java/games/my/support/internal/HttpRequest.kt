package games.my.support.internal

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Holds a snapshot of the builder. Headers are copied into a list at construction.
 */
internal class HttpRequest private constructor(builder: HttpRequestBuilder) {

    constructor(builder: HttpRequestBuilder.() -> Unit) : this(HttpRequestBuilder().apply(builder))

    private val url: URL = requireNotNull(builder.url) { "url is required" }
    private val method = builder.method
    private val bodyType = builder.contentType
    private val headers: List<Pair<String, String>> = builder.headers.toList()
    private val body = builder.body

    /**
     * The request runs on a pool thread, and the callback is invoked there. If onResult throws,
     * onError is also called with that exception.
     */
    fun execute(callback: ResultCallback) {
        ThreadDispatcher.executeOnPool(affinity = false) {
            executeRequest(this, callback)
        }
    }

    companion object {
        fun executeRequest(task: HttpRequest, callback: ResultCallback) {
            val connection = try {
                openConnection(task)
            } catch (e: Throwable) {
                failRequest(callback, e, null)
                return
            }
            try {
                val response = when (task.method) {
                    HttpMethod.GET -> task.performRequest(connection, MediaTypes.TEXT_PLAIN)
                    HttpMethod.POST -> {
                        // A present body always forces APPLICATION_JSON. bodyType is used only
                        // without a body, and it must then be non-null.
                        val bodyType = if (task.body != null) {
                            MediaTypes.APPLICATION_JSON
                        } else {
                            task.bodyType
                        } ?: throw IllegalArgumentException("Required value was null.")
                        task.performRequest(connection, bodyType)
                    }
                    HttpMethod.DELETE -> task.performRequest(connection, MediaTypes.TEXT_PLAIN)
                    else -> throw IOException("Unknown request method: ${task.method}")
                }
                callback.onResult(response)
            } catch (e: Throwable) {
                failRequest(callback, e, connection)
                return
            }
            disconnectQuietly(connection)
        }

        private fun openConnection(task: HttpRequest): HttpURLConnection {
            val urlConnection = task.url.openConnection() as HttpURLConnection
            // Connect and read are each capped at 30 s. The response-code wait below has its own
            // 30 s cap.
            urlConnection.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
            urlConnection.connectTimeout = 30_000
            urlConnection.readTimeout = 30_000
            urlConnection.useCaches = false
            urlConnection.requestMethod = task.method.toString()
            // Asks the server to close the connection after this response, so no socket is reused.
            urlConnection.addRequestProperty("Connection", "close")
            task.headers.forEach {
                urlConnection.addRequestProperty(it.first, it.second)
            }
            return urlConnection
        }

        /**
         * onError runs first. The connection is still disconnected in finally if onError throws.
         */
        private fun failRequest(
            callback: ResultCallback,
            cause: Throwable,
            connection: HttpURLConnection?
        ) {
            try {
                callback.onError(cause)
            } finally {
                connection?.let {
                    disconnectQuietly(it)
                }
            }
        }

        private fun disconnectQuietly(connection: HttpURLConnection) {
            try {
                connection.disconnect()
            } catch (t: Throwable) {
                // Ignore
            }
        }

        private fun HttpRequest.performRequest(
            urlConnection: HttpURLConnection,
            bodyType: MediaTypes
        ): Response {
            // HttpURLConnection refuses requestProperties once connected, and writing the body
            // connects. So the properties are captured before the write, after Content-Type is
            // added.
            var requestProperties = urlConnection.requestProperties
            body?.let {
                urlConnection.doOutput = true
                urlConnection.addRequestProperty("Content-Type", bodyType.toString())
                requestProperties = urlConnection.requestProperties
                urlConnection.outputStream.write(it.bytes, 0, it.length)
                try {
                    urlConnection.outputStream.close()
                } catch (t: Throwable) {
                    // Ignore
                }
            }
            Logger.log("HTTP", RequestStartLog(urlConnection))
            requestProperties?.entries?.forEach {
                Logger.log("HTTP", HeaderEntryLog(it))
            }
            Logger.log("HTTP", BlankLog)
            body?.let {
                ByteArrayOutputStream().use { os ->
                    os.write(it.bytes, 0, it.length)
                    Logger.log("HTTP", StreamContentLog(os))
                }
            }
            Logger.log("HTTP", RequestEndLog(urlConnection))

            // responseCode blocks, so it is fetched on another pool thread to bound the wait. On
            // timeout, TimeoutException reaches onError.
            val future = FutureTask(Callable {
                urlConnection.responseCode
            })
            ThreadDispatcher.executeOnPool(affinity = false, runnable = future)
            val responseCode = future.get(30_000L, TimeUnit.MILLISECONDS)
            // HttpURLConnection returns -1 when the reply has no valid HTTP status line.
            if (responseCode == -1) {
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            val responseMessage = urlConnection.responseMessage
            // Codes below 400 read inputStream. Every other code reads errorStream.
            val inputStream = if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                urlConnection.inputStream
            } else {
                urlConnection.errorStream
            }
            val response = inputStream.bufferedReader().use { it.readText() }
            Logger.log("HTTP", ResponseLog(urlConnection))
            // The null key holds the status line, which is skipped here.
            urlConnection.headerFields.entries.forEach { entry ->
                entry.key?.let {
                    Logger.log("HTTP", MapEntryLog(entry))
                }
            }
            Logger.log("HTTP", HeadersEndLog)
            response?.let {
                Logger.log("HTTP", ConstantStringSupplier(it))
            }
            Logger.log("HTTP", HttpEndLog)
            return Response(responseCode, responseMessage, response)
        }
    }
}

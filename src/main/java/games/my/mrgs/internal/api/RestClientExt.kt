/*
 * Adds a builder-lambda factory for HttpRequest and suspend versions of RestClient calls. request
 * enqueues the call on the client and suspends until its Callback fires. It then resumes with the
 * response or with the IOException.
 */
package games.my.mrgs.internal.api

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

inline fun HttpRequest(block: HttpRequest.Builder.() -> Unit): HttpRequest {
    return HttpRequest.Builder().apply(block).build()
}

suspend fun RestClient.request(request: HttpRequest): HttpResponse = suspendCancellableCoroutine { continuation ->
    val call = newCall(request)
    call.enqueue(object : Callback {
        override fun onResponse(call: Call, response: HttpResponse) {
            // The isActive checks stop a coroutine that was cancelled or already resumed from
            // being resumed again.
            if (continuation.isActive) {
                continuation.resume(response)
            }
        }

        override fun onFailure(call: Call, ex: IOException) {
            if (continuation.isActive) {
                continuation.resumeWithException(ex)
            }
        }
    })
}


suspend fun RestClient.request(block: HttpRequest.Builder.() -> Unit): HttpResponse {
    return request(request = HttpRequest(block))
}

package games.my.mrgs.internal.utils

import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import java.io.IOException

/** Sends the request with the SDK's client (retries, host swap) and waits for the answer. */
@Throws(IOException::class)
fun makeHttpRequest(request: HttpRequest): HttpResponse = TransferManager.getClient().newCall(request).execute()

@JvmName("makeHttpRequestFrom")
@Throws(IOException::class)
fun HttpRequest.makeHttpRequest(): HttpResponse = makeHttpRequest(this)

fun HttpResponse.getErrorMessage(): String = errorMessage

/** The text, or IllegalArgumentException with the message when it is null or empty. */
fun requireNotEmpty(value: String?, lazyMessage: () -> String): String {
    require(!value.isNullOrEmpty(), lazyMessage)
    return value!!
}

@JvmName("requireNotEmptyReceiver")
fun String?.requireNotEmpty(lazyMessage: () -> String): String = requireNotEmpty(this, lazyMessage)

fun String?.requireNotEmpty(): String = requireNotEmpty(this) { "value cannot be null or empty" }

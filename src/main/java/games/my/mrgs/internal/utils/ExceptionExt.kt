/*
 * Helpers that strip cancellation wrappers from a throwable and decide whether the error
 * underneath is a timeout or a failed connection.
 */
package games.my.mrgs.internal.utils

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

fun Throwable.unwrapCancellationException(): Throwable {
    // Walks through nested CancellationExceptions and unwraps a TimeoutException wrapped in an IOException.
    var cause: Throwable? = this
    while (cause is CancellationException) {
        // A cause that points to itself would loop forever, so the receiver is returned unchanged.
        if (cause == cause.cause) return this
        cause = cause.cause
    }
    if (cause is IOException) {
        (cause.cause as? TimeoutException)?.let {
            return it
        }
    }
    // The cause is null when a cancellation chain ends without a cause; the receiver is returned
    // then.
    return cause ?: this
}

fun Throwable.isTimeoutException(): Boolean {
    val err = unwrapCancellationException()
    // A refused connection counts as a timeout here.
    return (err is TimeoutException) || (err is ConnectException) || (err is SocketTimeoutException)
}

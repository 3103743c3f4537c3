/*
 * Formats the listener exception log line; a null exception message appears as "null".
 */
package games.my.support.internal

class ListenerExceptionLog(private val exception: Throwable) : () -> Any? {
    override fun invoke(): Any? {
        return String.format("listener#onDataReceived thrown exception: %s", exception.message)
    }
}

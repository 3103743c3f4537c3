package games.my.support.internal

/**
 * Builds, on invoke, a log line for a failure to stop the socket read thread, with the cause's
 * message.
 */
internal class SocketStopFailureLog(
    private val cause: Exception
) : (() -> String) {
    override fun invoke(): String {
        return "Couldn't stop socket read thread, cause: ${cause.message}"
    }
}

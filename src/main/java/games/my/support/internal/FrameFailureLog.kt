/*
 * Builds, on invoke, a log line for a failed frame send with the cause's message.
 */
package games.my.support.internal

internal class FrameFailureLog(
    private val cause: Throwable
) : (() -> String) {
    override fun invoke(): String {
        return "sedFrame failed, cause: ${cause.message}"
    }
}

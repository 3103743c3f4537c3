package games.my.support.internal

/**
 * Builds, on invoke, a log line with a failed check-tickets response's status code and message.
 */
internal class CheckTicketsFailedLog(
    private val response: Response
) : (() -> String) {
    override fun invoke(): String {
        return "[HTTP] check tickets failed: code: ${response.code}, message: ${response.message}"
    }
}

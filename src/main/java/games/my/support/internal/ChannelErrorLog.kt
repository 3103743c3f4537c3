/*
 * Builds a log line with the error's message, which may print as null, and the client.
 */
package games.my.support.internal

class ChannelErrorLog(private val error: Throwable, private val centrifuge: CentrifugeClient) : Function0<String> {
    override fun invoke(): String {
        return "Channel received error: ${error.message} for ${centrifuge}"
    }
}

/*
 * Builds the channel event log message from the event's string form when invoked.
 */
package games.my.support.internal

class ChannelEventLog(private val event: CentrifugeEvent) : () -> Any? {
    override fun invoke(): Any? {
        return String.format("Channel event: %s", event)
    }
}

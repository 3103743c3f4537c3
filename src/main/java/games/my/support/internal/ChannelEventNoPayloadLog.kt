/*
 * Supplies a fixed log message for a channel event without a payload.
 */
package games.my.support.internal

object ChannelEventNoPayloadLog : () -> Any? {
    override fun invoke(): Any? {
        return "Channel event doesn't have payload"
    }
}

/*
 * Supplies a fixed log message for a channel event missing its unread count.
 */
package games.my.support.internal

object UnreadCountMissingLog : () -> Any? {
    override fun invoke(): Any? {
        return "Channel event doesn't have 'unread_count' in payload"
    }
}

/*
 * Formats the unread ticket count log line from the count given at construction.
 */
package games.my.support.internal

class UnreadTicketsCountLog(private val unreadCount: Int) : () -> Any? {
    override fun invoke(): Any? {
        return "#getUnreadTicketsCount: $unreadCount"
    }
}

/*
 * Supplies a fixed log line for an unread count request with a null or empty userId.
 */
package games.my.support.internal

object UserIdMissingLog : Function0<String> {
    override fun invoke(): String {
        return "#getUnreadTicketsCount failed, cause: userId is null or empty"
    }
}

/*
 * Supplies a fixed log line for an unread count request made before initialization.
 */
package games.my.support.internal

object UnreadCountNotInitializedLog : Function0<String> {
    override fun invoke(): String {
        return "#getUnreadTicketsCount failed, cause: SDK is not initialized"
    }
}

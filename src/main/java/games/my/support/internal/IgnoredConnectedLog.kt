/*
 * Builds a log line for a connect event that was ignored because the tracked user no longer
 * matches userId.
 */
package games.my.support.internal

internal class IgnoredConnectedLog(private val state: TicketManager, private val userId: String) : Function0<String> {
    override fun invoke(): String {
        return "OnCentrifugeConnected ignored for $userId, cause user was changed to ${state.trackedUserId}"
    }
}

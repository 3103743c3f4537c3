package games.my.support.internal

/**
 * Builds, on invoke, a message saying a disconnect for this client id was ignored, naming the
 * manager's currently tracked user.
 */
internal class UserChangedDisconnectLog(
    private val session: TicketManager,
    private val clientId: String
) : (() -> String) {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected ignored for $clientId, cause user was changed to ${session.trackedUserId}"
    }
}

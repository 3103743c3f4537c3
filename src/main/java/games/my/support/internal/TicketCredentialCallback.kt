/*
 * Handles the result of a credential request: it logs the result, ignores results for a stale key,
 * stores the credential and connects on success, and otherwise schedules a reconnect.
 */
package games.my.support.internal

import games.my.support.provider.MGCentrifugeCredentialProvider

class TicketCredentialCallback(
    private val manager: TicketManager,
    private val requestKey: String
) : (MGCentrifugeCredentialProvider.Credential?, Exception?) -> Unit {

    override fun invoke(credential: MGCentrifugeCredentialProvider.Credential?, exception: Exception?) {
        Logger.log("MGSupportTicketManager", CentrifugeConnectFailedLog(credential, exception))
        // A result whose key no longer matches the manager's trackedUserId belongs to an older
        // request and is dropped.
        if (requestKey != manager.trackedUserId) {
            Logger.log("MGSupportTicketManager", StartCanceledLog)
            return
        }
        when {
            // A state exception only logs that no provider exists and schedules no reconnect; it
            // must come before the general exception branch.
            exception is MGSupportStateException -> {
                Logger.log("MGSupportTicketManager", NoCredentialProviderLog)
            }
            exception != null -> {
                Logger.logException("MGSupportTicketManager", exception, StartFailedLog)
                if (requestKey == manager.trackedUserId) {
                    TicketManager.scheduleReconnect(manager, requestKey, 6)
                }
            }
            credential == null -> {
                Logger.logError("MGSupportTicketManager", NoCredentialLog)
                if (requestKey == manager.trackedUserId) {
                    TicketManager.scheduleReconnect(manager, requestKey, 6)
                }
            }
            else -> {
                // The credential is stored on the manager before connect runs with it.
                manager.credential = credential
                manager.connect(requestKey, credential)
            }
        }
    }
}

package games.my.support.internal

/**
 * Builds a manager from the owner's params; reading the API and connection host lazies
 * initializes them on first use.
 */
class TicketManagerFactory(private val owner: MGSupportImpl) : () -> TicketManager {

    override fun invoke(): TicketManager {
        val context = owner.context
        val projectId = owner.projectId
        val api = owner.apiLazy.value
        val connectionHost = owner.connectionHostLazy.value
        val requestLauncher = CredentialRequestForwarder(owner)
        val manager = TicketManager(context, projectId, api, connectionHost, requestLauncher, owner::onUnreadTicketsChanged)
        val params = owner.params
        manager.liveTracking = params.isCentrifugeEnabled
        manager.canResetAttempts = params.canResetConnectionAttemptsToCentrifuge
        return manager
    }
}

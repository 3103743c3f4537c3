/*
 * Adapts an MGProvider of Centrifuge credentials to MGCentrifugeCredentialProvider. Errors pass
 * straight through, and credentials come back by way of a pool task.
 */
package games.my.support.internal.bridge

import games.my.support.MGException
import games.my.support.function.Consumer
import games.my.support.internal.Logger
import games.my.support.internal.ThreadDispatcher
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGProvider

internal class CentrifugeCredentialProviderBridge(
    private val provider: MGProvider<MGCentrifugeCredentialProvider.Credential>,
) : MGCentrifugeCredentialProvider() {
    override fun onError(error: MGException) {
        provider.onError(error)
    }

    override fun onRequested(callback: Consumer<MGCentrifugeCredentialProvider.Credential>) {
        // Each credential from the provider is logged and passed to the callback through
        // ThreadDispatcher.executeOnPool instead of inside the provider's own call.
        provider.onRequested { credential ->
            ThreadDispatcher.executeOnPool(false) {
                Logger.logD("MGCentrifugeCredentialProviderBridge") { "Credential received" }
                callback.accept(credential)
            }
        }
    }
}

/*
 * Adapts an MGProvider of widget credentials to MGWidgetCredentialProvider. Errors pass straight
 * through, and credentials come back by way of a pool task.
 */
package games.my.support.internal.bridge

import games.my.support.MGException
import games.my.support.function.Consumer
import games.my.support.internal.Logger
import games.my.support.internal.ThreadDispatcher
import games.my.support.provider.MGProvider
import games.my.support.provider.MGWidgetCredentialProvider

internal class WidgetCredentialProviderBridge(
    private val provider: MGProvider<MGWidgetCredentialProvider.Credential>,
) : MGWidgetCredentialProvider() {
    override fun onError(error: MGException) {
        provider.onError(error)
    }

    override fun onRequested(callback: Consumer<MGWidgetCredentialProvider.Credential>) {
        // Each credential from the provider is logged and passed to the callback through
        // ThreadDispatcher.executeOnPool instead of inside the provider's own call.
        provider.onRequested { credential ->
            ThreadDispatcher.executeOnPool(false) {
                Logger.logD("MGSupportCredentialProviderBridge") { "Credential received" }
                callback.accept(credential)
            }
        }
    }
}

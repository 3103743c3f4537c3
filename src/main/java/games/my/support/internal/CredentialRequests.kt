package games.my.support.internal

import games.my.support.function.Consumer
import games.my.support.provider.MGWidgetCredentialProvider

/** Asks the widget provider for a credential; the result (null for none) goes to callback. */
internal fun requestCredential(
    provider: MGWidgetCredentialProvider,
    callback: (MGWidgetCredentialProvider.Credential?) -> Unit
) {
    provider.onRequested(Consumer { callback(it) })
}

/*
 * Passes each credential request on to MGSupportImpl. The callback, which takes a credential or an
 * exception, is forwarded unchanged.
 */
package games.my.support.internal

import games.my.support.provider.MGCentrifugeCredentialProvider.Credential

internal class CredentialRequestForwarder(private val receiver: MGSupportImpl) : Function1<Function2<Credential?, Exception?, Unit>, Unit?> {
    override fun invoke(callback: Function2<Credential?, Exception?, Unit>) {
        receiver.onCentrifugeCredentialRequested(callback)
    }
}

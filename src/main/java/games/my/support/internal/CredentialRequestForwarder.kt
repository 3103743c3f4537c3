package games.my.support.internal

/**
 * Passes the credential callback straight to onCentrifugeCredentialRequested.
 */
internal class CredentialRequestForwarder(private val receiver: MGSupportImpl) : Function1<Function2<String, Exception?, Unit>, Unit?> {
    override fun invoke(callback: Function2<String, Exception?, Unit>) {
        receiver.onCentrifugeCredentialRequested(callback)
    }
}

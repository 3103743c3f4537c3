/*
 * Wraps the owner's lazily created api value in a new ConnectionHost on each call.
 */
package games.my.support.internal

internal class HostLookup(private val owner: MGSupportImpl) : Function0<ConnectionHost> {
    override fun invoke(): ConnectionHost {
        return ConnectionHost(owner.apiLazy.value)
    }
}

/*
 * Callable that, each time it is invoked, broadcasts an AGE_RESTRICTED consent status through
 * CoreDispatcher.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ConsentStatus

internal class NoConsentReport : () -> Unit {
    override fun invoke() {
        CoreDispatcher.dispatchConsentStatus(ConsentStatus.AGE_RESTRICTED)
    }
}

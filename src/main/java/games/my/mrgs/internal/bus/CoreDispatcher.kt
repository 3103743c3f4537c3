/*
 * Holds the core event streams and the functions that publish to them. Consent and push-token
 * streams replay their latest value to new collectors. Purchases are not replayed, so collectors
 * see only purchases emitted after they subscribe.
 */
package games.my.mrgs.internal.bus

import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal object CoreDispatcher {

    /**
     * Replay 1 plus 5 extra slots with DROP_OLDEST, so tryEmit never suspends and overflow
     * discards the oldest buffered values.
     */
    internal val onConsentChanged = MutableSharedFlow<ConsentStatus>(1, 5, BufferOverflow.DROP_OLDEST)
    internal val onFirebaseNewToken = MutableSharedFlow<String>(1, 5, BufferOverflow.DROP_OLDEST)
    internal val onPurchaseValidated = MutableSharedFlow<ValidatedPurchase>(0, 25, BufferOverflow.DROP_OLDEST)

    fun dispatchConsentStatus(status: ConsentStatus) {
        onConsentChanged.tryEmit(status)
    }

    fun dispatchFirebasePushToken(pushToken: String) {
        onFirebaseNewToken.tryEmit(pushToken)
    }

    /**
     * Purchases with INVALID status are never emitted.
     */
    fun dispatchValidatedPurchase(purchase: ValidatedPurchase) {
        if (purchase.status != ValidatedPurchase.PaymentStatus.INVALID) {
            onPurchaseValidated.tryEmit(purchase)
        }
    }

}

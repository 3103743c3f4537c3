/*
 * Gives other code read-only views of the core event streams, so only the dispatcher can emit.
 * Purchase events with an INVALID status are filtered out of the purchase stream.
 */
package games.my.mrgs.internal.bus

import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter

internal object CoreDelegates {
    val onConsentChanged: SharedFlow<ConsentStatus> = CoreDispatcher.onConsentChanged.asSharedFlow()
    val onFirebasePushTokenChanged: SharedFlow<String> = CoreDispatcher.onFirebaseNewToken.asSharedFlow()
    val onPurchaseValidated: Flow<ValidatedPurchase> = CoreDispatcher.onPurchaseValidated.filter { it.status != ValidatedPurchase.PaymentStatus.INVALID }
}

/*
 * Holds the mutable event streams behind CoreDelegates and pushes consent status changes and
 * Firebase push tokens into them without suspending.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CoreDispatcher {

    /**
     * A replay of 1 gives late subscribers the latest value, and when the buffer fills the oldest
     * item is dropped, so tryEmit never fails.
     */
    internal val onConsentChanged = MutableSharedFlow<ConsentStatus>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    internal val onFirebaseNewToken = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun dispatchConsentStatus(status: ConsentStatus) {
        onConsentChanged.tryEmit(status)
    }

    fun dispatchFirebasePushToken(pushToken: String) {
        onFirebaseNewToken.tryEmit(pushToken)
    }
}

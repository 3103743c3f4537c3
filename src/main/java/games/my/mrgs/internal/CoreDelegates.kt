/*
 * Exposes the dispatcher's consent and push-token streams to readers as read-only SharedFlows, so
 * only CoreDispatcher can emit into them.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CoreDelegates {

    val onConsentChanged = CoreDispatcher.onConsentChanged.asSharedFlow()

    val onFirebasePushTokenChanged = CoreDispatcher.onFirebaseNewToken.asSharedFlow()
}

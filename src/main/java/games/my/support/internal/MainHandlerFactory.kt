/*
 * Creates a new Handler bound to the main looper on every invocation.
 */
package games.my.support.internal

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}

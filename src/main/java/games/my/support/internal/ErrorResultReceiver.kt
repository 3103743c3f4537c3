/*
 * Base ResultReceiver, bound to a main-looper Handler, that turns each received Bundle into an
 * optional MGException and passes it to the subclass's onError. The result code is ignored; only
 * the "error.message" and "error.code" entries matter. Delivery goes through runOnMainThread, so
 * onError is called on the main thread.
 */
package games.my.support.internal

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import games.my.support.MGException
import games.my.support.MGSupportErrors

/**
 * Forwards errors to [onError].
 */
internal abstract class ErrorResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    final override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // A missing or empty message yields a null error. Otherwise the code defaults to
        // INTERNAL_ERROR when "error.code" is absent.
        val error = resultData.getString("error.message")?.takeIf { it.isNotEmpty() }?.let {
            val code = resultData.getInt("error.code", MGSupportErrors.INTERNAL_ERROR.code)
            MGException(code, it)
        }
        runOnMainThread {
            deliverError(this, error)
        }
    }

    /**
     * Client error handling.
     */
    abstract fun onError(error: MGException?)

    private companion object {
        /**
         * Actual error delivery on the main thread.
         */
        fun deliverError(client: ErrorResultReceiver, error: MGException?) {
            client.onError(error)
        }
    }
}

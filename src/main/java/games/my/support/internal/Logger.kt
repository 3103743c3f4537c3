package games.my.support.internal

import android.util.Log

/**
 * The SDK's log: messages come from suppliers (the *Log classes) and are built only when written.
 */
object Logger {
    @JvmStatic
    fun log(tag: String, message: () -> Any?) {
        Log.i(tag, message().toString())
    }

    @JvmStatic
    fun log(tag: String, t: Throwable, message: () -> Any?) {
        Log.i(tag, message().toString(), t)
    }

    @JvmStatic
    fun logD(tag: String, message: () -> Any?) {
        Log.d(tag, message().toString())
    }

    @JvmStatic
    fun logError(tag: String, message: () -> Any?) {
        Log.e(tag, message().toString())
    }

    @JvmStatic
    fun error(tag: String, t: Throwable, message: () -> Any?) {
        Log.e(tag, message().toString(), t)
    }

    @JvmStatic
    fun logException(tag: String, t: Throwable, message: () -> Any?) {
        Log.e(tag, message().toString() + t, t)
    }
}

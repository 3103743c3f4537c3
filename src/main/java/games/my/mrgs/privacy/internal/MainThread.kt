/*
 * Sends blocks to the main looper through one shared Handler. runOnMainThread runs the block
 * inline when it is already on the main thread. post and postDelayed always queue the block, even
 * from the main thread.
 */
package games.my.mrgs.privacy.internal

import android.os.Handler
import android.os.Looper

/** Запуск блоков на главном потоке. */
internal object MainThread {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    fun post(block: () -> Unit) = postDelayed(0L, block)

    fun postDelayed(
        delayMillis: Long,
        block: () -> Unit,
    ) {
        mainHandler.postDelayed({ block() }, delayMillis)
    }
}

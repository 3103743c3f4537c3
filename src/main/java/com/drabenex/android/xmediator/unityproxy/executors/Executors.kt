package com.drabenex.android.xmediator.unityproxy.executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs tasks on the Android main thread. */
object MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

/** Runs tasks one after the other on a background thread. */
object BackgroundThreadExecutor : Executor {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "xmediator-unity-proxy").apply { isDaemon = true } }

    override fun execute(command: Runnable) = executor.execute(command)
}

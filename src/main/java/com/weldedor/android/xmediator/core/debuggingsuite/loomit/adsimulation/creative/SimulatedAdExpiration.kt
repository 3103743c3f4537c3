/*
 * Runs an action once after an optional delay on the main dispatcher. schedule restarts the timer,
 * cancel drops a pending run, and destroy also cancels the scope so later launches cannot run.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SimulatedAdExpiration(
    private val delayMillis: Long?,
    private val action: () -> Unit
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun destroy() {
        cancel()
        scope.cancel()
    }

    fun schedule() {
        cancel()
        // A null delay means schedule only cancels and never runs the action.
        if (delayMillis != null) {
            job = scope.launch {
                delay(delayMillis)
                // Cleared before the action runs, so a schedule call from inside the action is not
                // undone.
                job = null
                action()
            }
        }
    }
}

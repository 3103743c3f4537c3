/*
 * Lets only the first adapter class that calls checkInit own IronSource initialization: that class
 * succeeds on this and every later call, while any other class gets
 * AdapterLoadError.ReInitialization.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex

internal object IronSourceSdkInitChecker {

    private val mutex = Mutex()
    private var initializationClass: Class<*>? = null

    suspend fun checkInit(currentClass: Class<*>): Either<AdapterLoadError, Unit> {
        // The Mutex makes the read-then-set atomic across coroutines, and finally releases it even
        // if the check throws.
        mutex.lock()
        return try {
            initializationClass?.let {
                if (it == currentClass) {
                    success(Unit)
                } else {
                    error(AdapterLoadError.ReInitialization)
                }
            } ?: run {
                initializationClass = currentClass
                success(Unit)
            }
        } finally {
            mutex.unlock()
        }
    }
}

package com.weldedor.android.xmediator.core.internal

import java.util.UUID

/** Opens debug recording without the suite having been opened. */
interface DebugGate

/** A gate that is open while the suite's recording option is on. */
class SuspendableGate(@Volatile var open: Boolean = false) : DebugGate {
    suspend fun isOpen(): Boolean = open
}

class IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}

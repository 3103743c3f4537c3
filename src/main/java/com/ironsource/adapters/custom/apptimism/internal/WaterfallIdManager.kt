package com.ironsource.adapters.custom.apptimism.internal

import androidx.annotation.RestrictTo
import java.util.UUID

/**
 * Holds one lazily created random id until reset.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class WaterfallIdManager {

    @Volatile private var uuid: UUID? = null

    /**
     * The lock and recheck make concurrent first callers get the same id.
     */
    fun getOrCreate(): String? =
        (uuid ?: run {
            synchronized(this) {
                uuid ?: run {
                    uuid = UUID.randomUUID()
                    uuid
                }
            }
        })?.toString()

    fun reset() {
        if (uuid != null) {
            synchronized(this) { uuid = null }
        }
    }
}

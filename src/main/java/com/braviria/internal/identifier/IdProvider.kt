/*
 * Contract for an ad-id source: a last known id, an availability check, and a suspending fetch
 * that returns the id with its limit-tracking flag, or null.
 */
package com.braviria.internal.identifier

import com.braviria.InternalAPI

@InternalAPI
public interface IdProvider {

    val isLimitAdTracking: Boolean

    fun getIdLast(): String

    fun isAvailable(): Boolean

    suspend fun getOrRequest(): IdInfo?

    data class IdInfo(
        val id: String,
        val isLimitAdTracking: Boolean
    )
}

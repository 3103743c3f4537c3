/*
 * Keeps id providers in a concurrent map keyed by IdType name, filled once from the start bundle,
 * and forwards each call to the matching provider. An unregistered type yields null, or false from
 * isAvailable.
 */
package com.braviria.internal.identifier

import com.braviria.internal.IdType
import io.ktor.util.collections.ConcurrentMap

internal class IdProviderRegistry(startBundle: LinkedHashMap<IdType, IdProvider>) {

    private val providers = ConcurrentMap<String, IdProvider>().apply {
        startBundle.forEach { (idType, provider) ->
            put(idType.name, provider)
        }
    }

    fun getId(type: IdType): String? = providers[type.name]?.getIdLast()

    fun isAvailable(type: IdType): Boolean = providers[type.name]?.isAvailable() == true

    suspend fun requestId(type: IdType): IdProvider.IdInfo? = providers[type.name]?.getOrRequest()
}

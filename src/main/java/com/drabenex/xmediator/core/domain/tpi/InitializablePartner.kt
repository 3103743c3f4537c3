/*
 * Declares suspendable partner setup from a context and parameter map, returning a Result.
 */
package com.drabenex.xmediator.core.domain.tpi

import android.content.Context

internal interface InitializablePartner {
    suspend fun initialize(context: Context, params: Map<String, Any>): Result<String>
}

/*
 * Reads ironSource initialization settings from a configuration map. It returns the parsed params,
 * or InvalidConfiguration when no usable app key is present.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class IronSourceInitParams(
        val applicationContext: Context,
        val appKey: String,
        val verbose: Boolean,
        val mediationName: String
) {

    companion object {
        fun createFrom(applicationContext: Context, configuration: Map<String, Any?>?): Either<AdapterLoadError, IronSourceInitParams> {
            // Values go through toString, so a numeric key such as 12345 becomes "12345". A null
            // map makes every lookup null.
            val appKey: String? = configuration?.get("app_key")?.toString()
            val mediationName: String = configuration?.get("mediation_name")?.toString() ?: "XMediator"
            // Only text equal to "true", ignoring case, gives true; a missing key or "yes" gives
            // false.
            val verbose = configuration?.get("verbose")?.toString().toBoolean()

            return when {
                // Blank keys such as "  " are rejected as well as missing ones.
                appKey.isNullOrBlank() -> AdapterLoadError.InvalidConfiguration.error()
                else -> IronSourceInitParams(applicationContext, appKey, verbose, mediationName)
                        .success()
            }
        }
    }
}

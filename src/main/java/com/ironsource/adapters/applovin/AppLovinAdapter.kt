/*
 * Turns AppLovin error codes into ironSource error messages and error types for the AppLovin ad
 * units under this class.
 */
package com.ironsource.adapters.applovin

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

/** The AppLovin network under ironSource (created by the SDK by class name). */
class AppLovinAdapter : BaseAdapter() {
    companion object {
        private const val NO_FILL = 204

        /**
         * Codes other than the four listed, e.g. -500, give "Unknown error".
         */
        fun getErrorString(errorCode: Int): String = when (errorCode) {
            NO_FILL -> "No fill"
            -1 -> "Unspecified error"
            -102 -> "Ad fetch timeout"
            -103 -> "No network"
            else -> "Unknown error"
        }

        /**
         * Only 204 counts as no fill; timeouts and no network, e.g. -103, are reported as internal
         * errors.
         */
        fun getLoadErrorType(errorCode: Int): AdapterErrorType =
            if (errorCode == NO_FILL) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
    }
}

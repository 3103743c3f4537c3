/*
 * Builds consent flags from a params map using loose casts. A non-Boolean value, such as the
 * string "true", yields null, while economicArea accepts any value through toString.
 */
package com.drabenex.xmediator.mediation.ironsource

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // The vendor id is read only once, from the first params seen
            if (acVendorId == null) {
                // If parsing yields null, the cache stays null and later calls try again.
                acVendorId = getVendorId(params)
            }
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_drabenex_xmediator_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            )
        }

        private fun getVendorId(map: Map<String, Any?>): Int? {
            // Only a String value is parsed; an Int such as 5, or text such as "abc", gives null.
            return (map["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}

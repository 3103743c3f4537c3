/*
 * Flattens mediation SDK results into maps for event reporting. Success results become all-string
 * maps, with nested data serialized as JSON text. Impressions keep their id as is, turn numbers
 * into strings and replace null optional fields with empty strings.
 */
package games.my.mrgs.weldedor.internal

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InstanceResult
import org.json.JSONObject

fun InstanceResult.Success.toSuccessEventMap(
    placementId: String,
    waterfallId: String,
    lifecycleId: String,
    extras: Map<*, *>
): Map<String, String> {
    // The instance information is packed into one JSON object so that it fits a single string
    // value in the map.
    val query = JSONObject()
    query.put("id", information.id)
    query.put("name", information.name)
    query.put("classname", information.classname)
    query.put("ecpm", information.ecpm)

    return mapOf(
        "placement" to placementId,
        "waterfall_id" to waterfallId,
        "lifecycle_id" to lifecycleId,
        "latency" to latencyInMillis.toString(),
        "network_name" to adNetwork,
        "mediation" to mediation,
        "ecpm_payload" to ecpm.toString(),
        "extras" to JSONObject(extras).toString(),
        "information" to query.toString()
    )
}

fun ImpressionData.toImpressionEventMap(adType: String): Map<String, Any> {
    return mapOf(
        "id" to id,
        "ad_type" to adType,
        "placement" to placementId,
        "ecpm_payload" to ecpm.toString(),
        "revenue" to revenue.toString(),
        "network_name" to adNetwork,
        "mediation" to mediation,
        "sub_network_name" to (subNetworkName ?: ""),
        "creative_id" to (creativeId ?: ""),
        "ad_space" to (adSpace ?: "")
    )
}

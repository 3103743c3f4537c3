/*
 * Resolves the support module's parameters from two sources, returning null when neither supplies
 * them.
 */
package games.my.mrgs.support.internal.utils

import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.support.MRGSMyGamesSupportParams
import org.json.JSONObject

private const val J_HOST = "host"
private const val J_MY_GAMES_SUPPORT = "MyGamesSupport"

// Params passed via the SDK take precedence over the XML configuration.
internal fun findMyGamesSupportParams(
    sdkParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
    xmlParams: Map<String, JSONObject>
): MRGSMyGamesSupportParams? {
    return if (sdkParams.containsKey(MRGSMyGamesSupportParams::class.java)) {
        // The map is keyed by class, so the entry stored under this key is cast to the support
        // params type.
        sdkParams[MRGSMyGamesSupportParams::class.java] as MRGSMyGamesSupportParams
    } else {
        parseMyGamesSupport(xmlParams[J_MY_GAMES_SUPPORT])
    }
}

private fun parseMyGamesSupport(json: JSONObject?): MRGSMyGamesSupportParams? {
    // A missing or empty JSON object yields null; otherwise a missing host key falls back to
    // optString's default.
    return if (json == null || json.length() <= 0) null else MRGSMyGamesSupportParams().apply {
        host = json.optString(J_HOST)
    }
}

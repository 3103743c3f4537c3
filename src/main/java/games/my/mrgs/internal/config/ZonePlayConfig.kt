/*
 * Reads one config flag: extended statistics are on only when the value is exactly 1, and a
 * missing key means off.
 */
package games.my.mrgs.internal.config

import org.json.JSONObject

internal class ZonePlayConfig(json: JSONObject) {
    val isExtendedStatisticsEnabled = json.optInt("extendedStatisticsEnabled",0) == 1

    override fun toString(): String {
        return "ZonePlayConfig(isExtendedStatisticsEnabled=$isExtendedStatisticsEnabled)"
    }
}

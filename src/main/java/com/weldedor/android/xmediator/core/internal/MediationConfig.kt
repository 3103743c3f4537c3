/*
 * Models the mediation config and builds it from JSON text. parse reads the networks object, the
 * placements array with each waterfall, and the optional loaders and toggles objects, then returns
 * a MediationConfig. Once built, a placement is found by its id. A missing required key makes the
 * org.json getters throw, so parse either returns a whole config or fails.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import org.json.JSONArray
import org.json.JSONObject

/** A network of the config: its name, the MediationNetwork class and the keys its init takes. */
data class NetworkDefinition(val name: String, val className: String, val params: Map<String, Any?>)

data class Mediation(val name: String)

/** One waterfall entry: the network, the instance, its expected eCPM and the adapter's keys. */
data class AdNetworkConfig(
    val network: String,
    val instanceId: String,
    val ecpm: Double,
    val params: Map<String, Any?>,
    val mediation: Mediation,
    @JvmField val sessionExtras: List<String> = emptyList(),
    @JvmField val sessionDefaults: Map<String, Any?> = emptyMap(),
)

/** A placement of the config and its waterfall. */
data class PlacementInfo(val id: String, val adType: AdType, val waterfall: List<AdNetworkConfig>)

/** Cache and load settings of one loader (one ad type). */
data class LoaderConfig(
    val minCache: Int = 0,
    val maxCache: Int = 1,
    val parallelism: Int = 1,
    val timeoutMillis: Long = 10_000,
    val retryInitialDelayMillis: Long = 1_000,
    val retryBase: Double = 2.0,
    val retryLimit: Int = 3,
)

/**
 * The mediation config: networks, placements with their waterfalls, loader settings and toggles.
 * It ships with the code as res/raw/com_weldedor_xmediator_config.json (the mediation's own servers
 * are not rebuilt).
 */
data class MediationConfig(
    val appKey: String?,
    val networks: Map<String, NetworkDefinition>,
    val placements: List<PlacementInfo>,
    val loaders: Map<AdType, LoaderConfig>,
    val toggles: Map<String, Boolean>,
) {
    /**
     * Returns the first placement with that id, so with duplicate ids the later entries are never
     * found; null when none matches.
     */
    fun placement(id: String): PlacementInfo? = placements.firstOrNull { it.id == id }

    companion object {
        fun parse(json: String): MediationConfig {
            val root = JSONObject(json)
            // Every waterfall entry gets a Mediation named by this key, or "XMediator" when the
            // key is absent.
            val mediationName = root.optString("mediation", "XMediator")
            val networks = root.getJSONObject("networks").let { obj ->
                obj.keys().asSequence().associateWith { name ->
                    val n = obj.getJSONObject(name)
                    // params is optional: a missing params object reaches toMap as null and
                    // becomes an empty map.
                    NetworkDefinition(name, n.getString("class"), n.optJSONObject("params").toMap())
                }
            }
            // Placements keep their array order. In each waterfall entry the instance falls back
            // to the network name and ecpm to 0.0, so {"network":"a"} yields instance "a", ecpm
            // 0.0, empty params, no session extras and no session defaults.
            val placements = root.getJSONArray("placements").objects().map { p ->
                PlacementInfo(
                    p.getString("id"),
                    AdType.valueOf(p.getString("type")),
                    p.getJSONArray("waterfall").objects().map { w ->
                        AdNetworkConfig(
                            w.getString("network"),
                            w.optString("instance", w.getString("network")),
                            w.optDouble("ecpm", 0.0),
                            w.optJSONObject("params").toMap(),
                            Mediation(mediationName),
                            w.optJSONArray("session_extras")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList(),
                            w.optJSONObject("session_defaults").toMap(),
                        )
                    },
                )
            }
            // Loaders are optional, and each key must be an ad type name. A missing setting takes
            // the same default as LoaderConfig, so {"max_cache":3} gives minCache 0, maxCache 3,
            // parallelism 1 and a timeout of 10000 ms.
            val loaders = root.optJSONObject("loaders")?.let { obj ->
                obj.keys().asSequence().associate { type ->
                    val l = obj.getJSONObject(type)
                    AdType.valueOf(type) to LoaderConfig(
                        l.optInt("min_cache", 0), l.optInt("max_cache", 1), l.optInt("parallelism", 1), l.optLong("timeout_ms", 10_000),
                        l.optLong("retry_initial_delay_ms", 1_000), l.optDouble("retry_base", 2.0), l.optInt("retry_limit", 3),
                    )
                }
            } ?: emptyMap()
            // A toggle is on only when its JSON value is the boolean true; the string "true",
            // numbers and nulls all become false.
            val toggles = root.optJSONObject("toggles").toMap().mapValues { it.value == true }
            // An app_key that is missing or empty becomes null.
            return MediationConfig(root.optString("app_key").ifEmpty { null }, networks, placements, loaders, toggles)
        }

        /**
         * Reads every element as an object; an element that is not an object makes getJSONObject
         * throw.
         */
        private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

        /**
         * Returns the object's raw org.json values, turning JSONObject.NULL into null and a null
         * receiver into an empty map. Nested objects and arrays stay JSONObject and JSONArray.
         */
        private fun JSONObject?.toMap(): Map<String, Any?> =
            this?.keys()?.asSequence()?.associateWith { key -> get(key).takeIf { it != JSONObject.NULL } } ?: emptyMap()
    }
}

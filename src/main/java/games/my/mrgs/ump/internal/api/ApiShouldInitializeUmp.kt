/*
 * Decides whether the UMP consent flow runs. It first reads a cached compliance JSON from the
 * "mrgsgdpr" preferences. If that cache is missing, malformed or lacks the flag, it asks the
 * server through a POST to checkUmp.php, using the Api's timeout and retry settings.
 */
package games.my.mrgs.ump.internal.api

import android.content.Context
import android.util.Log
import games.my.mrgs.MRGSApplication
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.postJsonObject
import games.my.mrgs.internal.api.request
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.api.timeout
import org.json.JSONObject

private const val SHOW_UMP = "showUmp"

internal suspend fun Api.shouldInitializeUmp(context: Context): Boolean {
    try {
        val sp = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE)
        val result = sp.getString("latest_compliance", null)

        // A missing preference makes result!! throw, so a missing value, bad JSON or a missing key
        // all end in the catch and fall through to the network check; for example, {"showUmp":0}
        // returns false with no request.
        return JSONObject(result!!).getInt(SHOW_UMP) == 1
    } catch (e: Exception) {
        Log.d("MRGService", "Api " + "Couldn't read compliance info, cause: ${e.message}")
    }

    try {
        // The path is appended to the host string as is, so the host string must supply any
        // separating slash.
        var hostEndpoint = hostConfig.getMRGSHost() + "pub/checkUmp.php"

        val hash = MRGSIDCache.getGDPRHash()
        if (hash.isPresent) {
            hostEndpoint = "$hostEndpoint?gdprHash=${hash.get()}"
        }

        val application = MRGSApplication.getInstance()
        val response = restClient.request {
            url(hostEndpoint)

            postJsonObject(MediaType.APPLICATION_JSON) {
                put("appVersion", application.applicationVersion)
                put("appBuild", application.applicationBuild)
                put("libVersion", "6.38.2:11441")
            }

            timeout(responseTimeout)
            retry(responseRetry)
        }

        // Expects a body like {"response":{"showUmp":1}}; any other value gives false, while a
        // null body or another shape throws and returns true below.
        return JSONObject(response.body()!!).getJSONObject("response").getInt(SHOW_UMP) == 1
    } catch (e: Exception) {
        Log.d("MRGService", "Api " + "Couldn't check UMP, cause: ${e.message}")

        // Fall back to showing UMP when the check fails
        return true
    }
}

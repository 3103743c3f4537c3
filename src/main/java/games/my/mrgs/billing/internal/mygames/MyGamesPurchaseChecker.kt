/*
 * Makes the two web-billing server calls through the shared RestClient, on endpoints the host
 * builds from an app id. checkPurchase posts a purchase token and reports the outcome through its
 * callback instead of throwing. requestRegion sends a GET with an optional store-country query and
 * returns the parsed JSON or throws, so its caller decides how to recover.
 */
package games.my.mrgs.billing.internal.mygames

import games.my.mrgs.MRGSApplication
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.postJsonObject
import games.my.mrgs.internal.api.request
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.utils.optional.BiConsumer
import org.json.JSONObject

/** The MyGames web billing server calls: purchase check and region. */
internal class MyGamesPurchaseChecker(private val client: RestClient, private val host: MRGSHost) {

    /** Checks a web-shop purchase token; the callback gets the server's answer or the error. */
    suspend fun checkPurchase(appId: String, token: String, callback: BiConsumer<String?, Throwable?>) {
        try {
            val response = client.request {
                url(host.makeEndpoint(appId, "/billing/mygames/purchase/check/"))
                postJsonObject(MediaType.APPLICATION_JSON) { put("token", token) }
            }
            // On success the raw body string goes out with a null error. Any other status becomes
            // an MRGSHttpException carrying the status code and the response's error message.
            if (response.isSuccessful) callback.accept(response.body(), null)
            else callback.accept(null, MRGSHttpException(response.code(), response.errorMessage))
        } catch (e: Exception) {
            // Request and transport exceptions are also handed to the callback rather than thrown.
            callback.accept(null, e)
        }
    }

    /** The region the server places the store country in: {"region": .., "available": ..}. */
    suspend fun requestRegion(storeCountryCode: String?): JSONObject {
        // For example, "DE" gives "?storeCountryCode=DE", and null adds no query at all.
        val query = storeCountryCode?.let { "?storeCountryCode=$it" } ?: ""
        val response = client.request(HttpRequest {
            url(host.makeEndpoint(MRGSApplication.getInstance().appId ?: "", "/billing/mygames/region/") + query)
            get()
        })
        // Unlike checkPurchase, a failure here throws. getRegion's runCatching turns that into a
        // failed Result.
        if (!response.isSuccessful) throw MRGSHttpException(response.code(), response.errorMessage)
        // A successful empty body parses as an empty object, so a later getString("region") on it
        // throws.
        return JSONObject(response.body() ?: "{}")
    }
}

/*
 * Asks the server, on the IO dispatcher, for the credentials linked to a session token. A failed
 * HTTP status becomes an MRGSHttpException. A successful reply that lacks a user id or an access
 * token yields null, which callers read as "not confirmed yet".
 */
package games.my.mrgs.authentication.mygames.internal.api

import android.net.Uri
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val PATH_SESSION_TOKEN_CHECK = "/mygames/sessionToken/check/"

internal class ServerApiImp(
    private val projectId: String,
    private val host: MRGSHost
) : ServerApi {

    override suspend fun checkSessionToken(sessionToken: String, lang: String): MRGSCredentials? =
        withContext(Dispatchers.IO) {
            // Uri's builder encodes the token and the language as query parameters on the
            // project's endpoint.
            val url = Uri.parse(host.makeEndpoint(projectId, PATH_SESSION_TOKEN_CHECK)).buildUpon()
                .appendQueryParameter("session_token", sessionToken)
                .appendQueryParameter("lang", lang)
                .build().toString()
            val response = HttpRequest.Builder().url(url).get().build().makeHttpRequest()
            if (!response.isSuccessful) {
                throw MRGSHttpException(response.code(), response.errorMessage)
            }
            // The fields are read from the "response" object. If that object is missing, json is
            // null and both values become empty strings.
            val json = JSONObject(response.body()!!).optJSONObject("response")
            val userId = json?.optString("userId").orEmpty()
            val token = json?.optString("accessToken").orEmpty()
            if (userId.isEmpty() || token.isEmpty()) {
                null
            } else {
                // A missing expiresAt becomes 0 through optLong. For example,
                // {"response":{"userId":"42","accessToken":"t"}} gives a token with expiresAt 0,
                // and AuthUtils treats that as never expiring.
                MRGSCredentials(MRGSUser(userId), MRGSAccessToken(token, json!!.optLong("expiresAt")))
            }
        }
}

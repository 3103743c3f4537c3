/*
 * Implements both CrmServerApi calls over HTTP, each switching to Dispatchers.IO so the request
 * and JSON parsing run off the caller's thread. Each call builds its endpoint from host and
 * projectId and sends the request. On a successful reply it reads the top-level "response" field
 * and maps it into NetworkSubscription values or a SocialDeepLink. Any unsuccessful status becomes
 * an MRGSHttpException carrying the status code and the response's error message. The subscription
 * lookup is a GET with query parameters, while the deep-link call is a POST with a JSON body and a
 * retry block.
 */
package games.my.mrgs.authentication.crm.internal.api

import android.net.Uri
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each path is passed with projectId to host.makeEndpoint, and the J_ constants name JSON fields
 * in request bodies or responses.
 */
private const val PATH_SOCIAL_DEEP_LINK = "/subscriptions/social/deepLink/"
private const val PATH_SUBSCRIPTIONS_GET_V2 = "/v2/subscriptions/get/"
private const val J_TYPE = "type"
private const val J_PLATFORM = "platform"
private const val J_ACCESS_TOKEN = "accessToken"
private const val J_EXPIRES_AT = "expiresAt"
private const val J_SUBSCRIBED = "subscribed"
private const val J_SUBSCRIBED_AT = "subscribedAt"
private const val J_CUSTOM_HOST = "customHost"
private const val J_URL = "url"
private const val J_SESSION_TOKEN = "session_token"
private const val J_SEZAM_USER_ID = "sezamUserId"

internal class CrmServerApiImpl(
    private val projectId: String,
    private val host: MRGSHost
) : CrmServerApi {

    override suspend fun getSubscriptions(
        userId: String,
        lang: String,
        sezamUserId: String?
    ): List<NetworkSubscription> {
        return withContext(Dispatchers.IO) {
            val endpoint = host.makeEndpoint(projectId, PATH_SUBSCRIPTIONS_GET_V2)
            val uri = Uri.parse(endpoint).buildUpon().apply {
                appendQueryParameter("userId", userId)
                appendQueryParameter("lang", lang)
                // A null or empty sezamUserId leaves the parameter out of the URL entirely.
                if (!sezamUserId.isNullOrEmpty()) {
                    appendQueryParameter("sezamUserId", sezamUserId)
                }
            }.build()
            val request = HttpRequest.Builder().url(uri.toString()).get().build()

            val response = request.makeHttpRequest()
            if (response.isSuccessful) {
                val subscriptions = mutableListOf<NetworkSubscription>()
                // getJSONArray throws JSONException if "response" is missing or not an array, so
                // that case surfaces as an exception, not an empty list.
                val array = JSONObject(response.body()!!).getJSONArray("response")
                for (i in 0 until array.length()) {
                    // Elements that are not JSON objects are skipped instead of failing the whole
                    // list.
                    val json = array.optJSONObject(i) ?: continue
                    // An entry is kept only if its type equals some MRGSCRMNetwork entry's type.
                    // For example, a three-element array where one type is unrecognised yields two
                    // subscriptions.
                    val network = MRGSCRMNetwork.entries.find { it.type == json.optString(J_TYPE) } ?: continue
                    // optLong gives 0 when subscribedAt is missing or not numeric.
                    val subscribedAt = json.optLong(J_SUBSCRIBED_AT)
                    subscriptions += NetworkSubscription(
                        network = network,
                        subscribedAt = subscribedAt
                    )
                }
                subscriptions
            } else {
                throw MRGSHttpException(
                    response.code(),
                    response.errorMessage
                )
            }
        }
    }

    override suspend fun createSocialDeepLink(request: SocialDeepLinkRequest): SocialDeepLink {
        return withContext(Dispatchers.IO) {
            val endpoint = host.makeEndpoint(projectId, PATH_SOCIAL_DEEP_LINK)
            val body = JSONObject().apply {
                put(J_TYPE, request.network.type)
                put("userId", request.userId)
                put("lang", request.lang)
                // putOpt skips null values, so unset optional fields are left out of the body
                // rather than sent as JSON null.
                putOpt("email", request.email)
                putOpt(J_ACCESS_TOKEN, request.accessToken)
                putOpt("country", request.country)
                putOpt("language", request.language)
                putOpt(J_PLATFORM, request.platform)
                putOpt(J_SESSION_TOKEN, request.sessionToken)
                putOpt(J_CUSTOM_HOST, request.customHost)
                putOpt(J_SEZAM_USER_ID, request.sezamUserId)
            }
            val httpRequest = HttpRequest.Builder()
                .url(endpoint)
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body.toString()))
                .retry {
                    retryOnServerErrors()
                }
                .build()

            val response = httpRequest.makeHttpRequest()
            if (response.isSuccessful) {
                val json = JSONObject(response.body()!!).getJSONObject("response")
                // url is mandatory because getString throws when it is absent, while expiresAt and
                // subscribed fall back to 0 and false.
                val url = json.getString(J_URL)
                val expiresAt = json.optLong(J_EXPIRES_AT)
                val subscribed = json.optBoolean(J_SUBSCRIBED)

                SocialDeepLink(
                    url = url,
                    expiresAt = expiresAt,
                    subscribed = subscribed
                )
            } else {
                throw MRGSHttpException(
                    response.code(),
                    response.errorMessage
                )
            }
        }
    }
}

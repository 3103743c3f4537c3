/*
 * Builds the JSON body of a support auth request one field at a time and sends it off the caller's
 * thread. Each setter uses putOpt, which does nothing for a null value, so a field left null is
 * simply absent from the body. enqueue posts the body and passes the reply's "data" object, as
 * Auth, to the callback.
 */
package games.my.mrgs.support.internal.api.requests

import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.data.Auth
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the SDK's server (POST <host>support/auth/<projectId>, JSON) for the widget's auth code and
 * the tracking tokens of a user.
 */
class AuthRequest private constructor(private val projectId: String, userId: String) {
    /**
     * project_id and user_id are always present; every other key appears only when its setter got
     * a non-null value.
     */
    private val body = JSONObject().put("project_id", projectId).put("user_id", userId)

    fun setDeviceId(deviceId: String?) { body.putOpt("device_id", deviceId) }

    fun setIdfa(idfa: String?) { body.putOpt("idfa", idfa) }

    fun setIdfv(idfv: String?) { body.putOpt("idfv", idfv) }

    fun setSocialCredentials(credentials: JSONObject?) { body.putOpt("social", credentials) }

    fun setLocale(locale: String?) { body.putOpt("locale", locale) }

    /**
     * The map is sent as a nested JSON object, not as a string.
     */
    fun setExtraParams(params: Map<String, String>?) { body.putOpt("extra_params", params?.let { JSONObject(it) }) }

    fun setLanguage(language: String?) { body.putOpt("language", language) }

    fun setTheme(theme: String?) { body.putOpt("theme", theme) }

    fun enqueue(callback: Callback<Auth>) = ThreadUtils.invokeInBackground {
        val response = try {
            val url = (MRGService.getInstance() as MRGServiceImpl).host.makeEndpoint(projectId, "/support/auth/")
            val reply = HttpRequest.Builder().url(url)
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body.toString())).build().makeHttpRequest()
            // A reply that is not successful is turned into an IOException, so it reaches
            // onFailure the same way a network error does.
            if (!reply.isSuccessful) throw IOException("Auth request failed: ${reply.code()} ${reply.message()}")
            // A reply without a "data" object still goes to onResponse, with null data; an empty
            // or non-JSON body throws JSONException and goes to onFailure.
            Response(JSONObject(reply.body().orEmpty()).optJSONObject("data")?.let(::Auth))
        } catch (e: Exception) {
            return@invokeInBackground callback.onFailure(e)
        }
        // onResponse is called outside the try, so an exception thrown by the callback is not
        // reported back as a request failure.
        callback.onResponse(response)
    }

    companion object {
        @JvmStatic
        fun newRequest(projectId: String, userId: String) = AuthRequest(projectId, userId)
    }
}

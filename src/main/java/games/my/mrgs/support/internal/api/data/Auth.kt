/*
 * Parses an auth response JSON into a code, an expiry and optional tokens.
 */
package games.my.mrgs.support.internal.api.data

import org.json.JSONObject

class Auth(json: JSONObject) {
    val code: String = json.getString("code")
    val expires: Long = json.getLong("expires")
    val token: Token?

    init {
        // A missing tokens object leaves token null instead of throwing.
        token = json.optJSONObject("tokens")?.let { tokens ->
            Token(tokens)
        }
    }

    class Token(json: JSONObject) {
        val centrifuge: String = json.getString("centrifuge")
        val request: String = json.getString("request")
    }
}

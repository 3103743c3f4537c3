package games.my.mrgs.support.internal.common

import games.my.mrgs.MRGSUsers
import org.json.JSONObject

/** The social credentials sent with an auth request: the signed-in MRGS user's id and nickname. */
internal class CredentialsProvider {
    fun get(): JSONObject {
        val users = MRGSUsers.getInstance()
        return JSONObject().putOpt("user_id", users.currentUserId?.ifEmpty { null })
            .putOpt("nickname", users.nickname?.ifEmpty { null })
    }
}

package games.my.mrgs.authentication.mygames.internal.api

import games.my.mrgs.authentication.MRGSCredentials

internal interface ServerApi {
    /** The credentials linked to the session token, null while the page has not confirmed it. */
    suspend fun checkSessionToken(sessionToken: String, lang: String): MRGSCredentials?
}

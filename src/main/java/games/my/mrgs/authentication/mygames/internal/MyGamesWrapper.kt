package games.my.mrgs.authentication.mygames.internal

import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.mygames.MRGSMyGames

/**
 * Holds the signed-in My.Games user and token, and the MyGamesKt the authentication module
 * creates at start (null before).
 */
class MyGamesWrapper : MRGSMyGames() {
    @Volatile var accessToken: MRGSAccessToken? = null

    @Volatile var currentUser: MRGSUser? = null

    @Volatile internal var base: MyGamesKt? = null

    /** Credentials found for a confirmed session token replace the current ones. */
    internal fun onCredentialChanged(credentials: MRGSCredentials?) {
        currentUser = credentials?.user
        accessToken = credentials?.accessToken
    }
}

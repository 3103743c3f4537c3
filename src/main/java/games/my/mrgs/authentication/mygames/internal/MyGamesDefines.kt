/*
 * Shared constants for My.Games authentication: session-token polling limits, host and paths, JSON
 * field names, a token lifetime, a log tag and a storage key.
 */
package games.my.mrgs.authentication.mygames.internal

internal object MyGamesDefines {

    // session token defines
    const val CHECK_SESSION_TOKEN_LIMIT_ATTEMPT = 27
    const val CHECK_SESSION_TOKEN_INTERVAL = 5

    // URLs
    const val DEFAULT_HOST = "account.my.games"
    const val PATH_HUB = "pub/mygamesHub.php"
    const val PATH_SUBSCRIPTION = "/subscription/"

    // JSON keys
    const val J_CLIENT_ID = "client_id"
    const val J_ACCESS_TOKEN = "access_token"
    const val J_SESSION_TOKEN = "session_token"
    const val J_IN_GAME_ID = "ingame_id"
    const val J_LANG = "lang"
    const val J_PLATFORM = "platform"

    /**
     * Evaluates to 86400.
     */
    const val SESSION_TOKEN_LIFETIME = 3600 * 24

    const val TAG = "MRGSMyGamesAuth"

    const val KEY_SESSION_TOKEN = "games.my.mrgs.auth.mygames.session_token"
}

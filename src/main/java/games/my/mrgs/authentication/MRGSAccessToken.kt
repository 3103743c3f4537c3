package games.my.mrgs.authentication

/**
 * A My.Games access token; expiresAt is in unix seconds, 0 when the server gave no expiry.
 */
class MRGSAccessToken(val accessToken: String, val expiresAt: Long)

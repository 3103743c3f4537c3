package games.my.mrgs.authentication

/** The user and access token the server links to a confirmed session token. */
class MRGSCredentials(val user: MRGSUser, val accessToken: MRGSAccessToken)

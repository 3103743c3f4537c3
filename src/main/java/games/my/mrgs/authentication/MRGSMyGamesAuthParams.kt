package games.my.mrgs.authentication

import games.my.mrgs.MRGSModuleParams

/**
 * My.Games settings of the authentication module. With no clientId the e-mail subscription page
 * comes from the CRM server; host may be a domain ("my.games") or a full URL.
 */
class MRGSMyGamesAuthParams(
    val clientId: String? = null,
    val host: String? = null,
    val isDevEnvironment: Boolean = false
) : MRGSModuleParams()

/*
 * Parsed deep-link reply; expiresAt and subscribed default to zero and false.
 */
package games.my.mrgs.authentication.crm.internal.api

internal data class SocialDeepLink(
    val url: String,
    val expiresAt: Long,
    val subscribed: Boolean
)

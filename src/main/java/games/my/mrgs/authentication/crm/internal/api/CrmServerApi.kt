/*
 * Defines two suspending server calls: fetching a user's subscriptions and creating a social deep
 * link.
 */
package games.my.mrgs.authentication.crm.internal.api

internal interface CrmServerApi {

    suspend fun getSubscriptions(
        userId: String,
        lang: String,
        sezamUserId: String? = null
    ): List<NetworkSubscription>

    suspend fun createSocialDeepLink(request: SocialDeepLinkRequest): SocialDeepLink
}

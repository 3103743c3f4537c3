/*
 * Hub pages are immutable parameter maps whose "content" entry names the hub section, plus
 * optional entries such as "product_id", "news_slug" or "code". The constructor is private, so
 * pages come only from the companion constants and factory functions, all marked @JvmStatic for
 * Java callers. The internal params map is read back through retrieveParams in MyGamesUtilsKt.
 */
package games.my.mrgs.authentication.mygames

class MRGSMyGamesHubPage private constructor(internal val params: Map<String, Any>) {

    companion object {

        @JvmStatic
        val PAGE_HOME: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "home"))
        @JvmStatic
        val PAGE_ABOUT: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "about"))
        @JvmStatic
        val PAGE_ADVENT: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "advent"))
        @JvmStatic
        val PAGE_EVENTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "events"))
        @JvmStatic
        val PAGE_GIFTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "gifts"))
        @JvmStatic
        val PAGE_NEWS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "news"))
        @JvmStatic
        val PAGE_PROMO_CODE: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "promocode"))
        @JvmStatic
        val PAGE_SHOP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "items"))
        @JvmStatic
        val PAGE_TOP_UP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "top_up"))

        /**
         * Each factory uses the same "content" value as its matching constant plus one extra key,
         * so shopPage("gem_pack") yields {content=items, product_id=gem_pack}.
         */
        @JvmStatic
        fun shopPage(productId: String): MRGSMyGamesHubPage =
            MRGSMyGamesHubPage(mapOf("content" to "items", "product_id" to productId))

        @JvmStatic
        fun topUpPage(productId: String): MRGSMyGamesHubPage =
            MRGSMyGamesHubPage(mapOf("content" to "top_up", "product_id" to productId))

        @JvmStatic
        fun giftsPage(productId: String): MRGSMyGamesHubPage =
            MRGSMyGamesHubPage(mapOf("content" to "gifts", "product_id" to productId))

        @JvmStatic
        fun newsPage(newsSlug: String): MRGSMyGamesHubPage =
            MRGSMyGamesHubPage(mapOf("content" to "news", "news_slug" to newsSlug))

        @JvmStatic
        fun promoCodePage(code: String): MRGSMyGamesHubPage =
            MRGSMyGamesHubPage(mapOf("content" to "promocode", "code" to code))

        /**
         * toMap() takes a copy, so later changes to a caller's mutable map do not alter the page;
         * no "content" key is required or checked here.
         */
        @JvmStatic
        fun customPage(params: Map<String, Any>): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            params.toMap()
        )
    }
}

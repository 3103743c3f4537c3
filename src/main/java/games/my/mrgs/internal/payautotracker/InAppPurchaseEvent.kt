/*
 * Bundles the products and receipt of one purchase with optional device, user, locale and app
 * fields. Callers fill those fields through a lambda applied to a mutable Builder, and init copies
 * each value once, so later changes to that Builder do not reach the event.
 */
package games.my.mrgs.internal.payautotracker

class InAppPurchaseEvent private constructor(
    val products: List<Product>,
    val receipt: Receipt,
    builder: Builder
) {
    val appsflyerId: String?
    val userId: String?

    val deviceId: String?
    val idfa: String?
    val idfv: String?

    val localeCountryCode: String?
    val installerSource: String?
    val appVersionName: String?
    val appVersionBuild: String?

    init {
        this.appsflyerId = builder.appsflyerId
        this.userId = builder.userId
        this.deviceId = builder.deviceId

        this.idfa = builder.idfa
        this.idfv = builder.idfv

        this.localeCountryCode = builder.localeCountryCode
        this.installerSource = builder.installerSource
        this.appVersionName = builder.appVersionName
        this.appVersionBuild = builder.appVersionBuild
    }

    /**
     * With the default empty lambda every optional field stays null. For example,
     * InAppPurchaseEvent(products, receipt) { userId = "u" } sets only userId.
     */
    constructor(products: List<Product>, receipt: Receipt, action: Builder.() -> Unit = {})
            : this(products, receipt, Builder().apply(action))

    class Builder {
        var appsflyerId: String? = null
        var userId: String? = null
        var deviceId: String? = null

        var idfa: String? = null
        var idfv: String? = null

        var localeCountryCode: String? = null
        var installerSource: String? = null
        var appVersionName: String? = null
        var appVersionBuild: String? = null
    }
}

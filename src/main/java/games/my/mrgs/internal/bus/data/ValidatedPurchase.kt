/*
 * Parses a server's purchase-validation response into typed fields as soon as a ValidatedPurchase
 * is built. The init block reads three things from the raw response string: an Appsflyer flag, an
 * overall PaymentStatus, and a list of Product entries. Each Product is parsed from one object of
 * the products array. Malformed JSON, a missing status or products key, or an unknown status code
 * makes construction throw.
 */
package games.my.mrgs.internal.bus.data

import org.json.JSONObject

internal class ValidatedPurchase(
    val paymentSource: PaymentSource,
    val orderId: String,
    val purchaseToken: String,
    val originalServerResponse: String
) {

    val shouldSendToAppsflyer: Boolean
    val status: PaymentStatus
    val products: List<Product>

    init {
        with(JSONObject(originalServerResponse)) {
            // A response without the sendToAf key defaults to true.
            shouldSendToAppsflyer = optBoolean("sendToAf", true)

            val statusCode = getInt("status")
            // Only codes -1 to 2 are accepted; any other code fails construction instead of
            // mapping to a default.
            status = when (statusCode) {
                -1 -> PaymentStatus.INVALID
                0 -> PaymentStatus.OK
                1 -> PaymentStatus.ALREADY_EXIST
                2 -> PaymentStatus.EXIST_AND_CLOSED
                else -> throw IllegalStateException("Unknown status($statusCode) in: $originalServerResponse")
            }
            val productsArray = getJSONArray("products")
            // Builds one Product per array index, in array order.
            products = sequence {
                repeat(productsArray.length()) {
                    yield(Product(productsArray.optJSONObject(it)))
                }
            }.toList()
        }
    }

    class Product(json: JSONObject) {
        val productId: String = json.getString("productId")
        val price: Double = json.getDouble("price")
        val currency: String = json.getString("currency")
        val quantity: Int = json.optInt("quantity", 1)
        val paymentAmount: Double = json.getDouble("paymentAmount")
        val isTrialPeriod = json.optBoolean("isTrialPeriod", false)
        val isTestPurchase = json.optBoolean("isTestPurchase", false)
        val isSubscription = json.optBoolean("isSubscription", false)
        val isNewSubscription = json.optBoolean("isNewSubscription", false)
        val isFirstPaymentUser = json.optBoolean("isFirstPaymentUser", false)
        /**
         * A product without its own status counts as INVALID, which makes isFirstClientValidation
         * return false.
         */
        private val status = json.optInt("status", PaymentStatus.INVALID.code)
        private val clientValidation = if (json.has("isFirstClientValidation")) {
            json.getBoolean("isFirstClientValidation")
        } else {
            null
        }

        /**
         * A negative status always gives false. Otherwise an explicit isFirstClientValidation flag
         * wins, and without the flag only status OK gives true. For example, status 1 with no flag
         * gives false, and status 1 with flag true gives true.
         */
        fun isFirstClientValidation(): Boolean {
            return if (status < 0) {
                false
            } else {
                clientValidation ?: (status == PaymentStatus.OK.code)
            }
        }
    }

    /**
     * Each code matches the numeric status used in the server JSON, both overall and per product.
     */
    enum class PaymentStatus(val code: Int) {
        INVALID(-1),
        OK(0),
        ALREADY_EXIST(1),
        EXIST_AND_CLOSED(2),
        ;
    }

}

/*
 * Wraps a payment-check JSON object and reads purchase flags, products and a first-validation
 * decision from it. The two top-level flags default to false when absent. getProducts parses the
 * array again on each call and logs and drops entries that fail.
 */
package games.my.mrgs.firebase.internal

import games.my.mrgs.MRGSLog

import org.json.JSONObject

private const val J_TEST_PURCHASE = "isTestPurchase"
private const val J_FIRST_PAYMENT_USER = "isFirstPaymentUser"

private const val J_PRODUCTS = "products"
private const val J_PRODUCT_ID = "productId"
private const val J_PRICE = "price"
private const val J_CURRENCY = "currency"
private const val J_PAYMENT_AMOUNT = "paymentAmount"
private const val J_QUANTITY = "quantity"

private const val J_FIRST_CLIENT_VALIDATION = "isFirstClientValidation"
private const val J_STATUS = "status"

internal class PaymentCheck(private val json: JSONObject) {

    val isTestPurchase = json.optBoolean(J_TEST_PURCHASE, false)

    val isFirstPaymentUser = json.optBoolean(J_FIRST_PAYMENT_USER, false)

    enum class PaymentStatus(val code: Int) {
        UNKNOWN(-1),
        OK(0),
        ALREADY_EXIST(1),
        EXIST_AND_CLOSED(2)
    }

    /**
     * getString and getDouble throw when a key is missing or can't be converted, so a product
     * needs id, price, currency and amount; quantity defaults to 1.
     */
    class Product(json: JSONObject) {

        val productId: String = json.getString(J_PRODUCT_ID)

        val price: Double = json.getDouble(J_PRICE)

        val currency: String = json.getString(J_CURRENCY)

        val paymentAmount: Double = json.getDouble(J_PAYMENT_AMOUNT)

        val quantity: Int = json.optInt(J_QUANTITY, 1)
    }

    /**
     * Returns an empty list when the key is missing or its value is not an array.
     */
    fun getProducts(): List<Product> {
        val products = mutableListOf<Product>()
        if (json.has(J_PRODUCTS)) {
            val productArray = json.optJSONArray(J_PRODUCTS)
            if (productArray != null) {
                for (index in 0 until productArray.length()) {
                    try {
                        // A non-object entry yields null, so building the Product throws and the
                        // catch below skips just that entry.
                        products.add(productArray.optJSONObject(index).let(PaymentCheck::Product))
                    } catch (e: Exception) {
                        MRGSLog.d( "MRGSFirebase error: $e")
                    }
                }
            }
        }
        return products
    }

    fun isFirstClientValidation(): Boolean {
        // A missing status becomes -1 (UNKNOWN), and any negative status returns false.
        val status = json.optInt(J_STATUS, PaymentStatus.UNKNOWN.code)

        if (status < 0) {
            return false
        }

        // An explicit flag wins over the status. Example: status 0 with no flag gives true; status
        // 1 with no flag gives false; status 1 with the flag true gives true.
        return if (json.has(J_FIRST_CLIENT_VALIDATION)) {
            json.optBoolean(J_FIRST_CLIENT_VALIDATION, false)
        } else {
            status == PaymentStatus.OK.code
        }
    }

    override fun toString(): String {
        return json.toString()
    }
}

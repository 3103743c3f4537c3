/*
 * Adapts a Play Billing ProductDetails to the tracker's Product interface by mapping its billing
 * type to ProductType and serialising it into a nested JSONObject. toJson writes the top-level
 * fields, then passes each offer list to a chain of private extension functions, one per nested
 * billing type. Each of these returns its own JSONObject, which the caller embeds. Nullable
 * billing values go through putOpt, so absent fields are left out rather than written as null.
 */
package games.my.mrgs.internal.payautotracker.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import games.my.mrgs.internal.payautotracker.Product
import games.my.mrgs.internal.payautotracker.ProductType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the details object privately, and every call rebuilds its result from it, so nothing is
 * cached between calls.
 */
class GoogleProduct(private val product: ProductDetails) : Product {
    /**
     * Recomputed on each access. Any billing type other than INAPP or SUBS makes error() throw
     * IllegalStateException, so callers get an exception instead of a value for such a product.
     */
    override val productType: ProductType
        get() = when (product.productType) {
            BillingClient.ProductType.INAPP -> ProductType.INAPP
            BillingClient.ProductType.SUBS -> ProductType.SUBS
            else -> error("Unknown product type: ${product.productType}")
        }

    override fun toJson(): JSONObject = JSONObject().apply {
        put("productId", product.productId)
        put("productType", product.productType)
        put("title", product.title)
        put("name", product.name)
        put("description", product.description)
        // An offer list is added only when the billing library returns one. A null list leaves the
        // key out entirely, while an empty list still produces an empty array.
        product.oneTimePurchaseOfferDetailsList?.let { list ->
            put("oneTimePurchaseOfferDetails", JSONArray(list.map { it.toJson() }))
        }
        product.subscriptionOfferDetails?.let { list ->
            put("subscriptionOfferDetails", JSONArray(list.map { it.toJson() }))
        }
    }

    private fun ProductDetails.toJson(): JSONObject = JSONObject().apply {
        put("productId", productId)
        put("productType", productType)
        put("title", title)
        put("name", name)
        put("description", description)
        oneTimePurchaseOfferDetailsList?.let { list ->
            put("oneTimePurchaseOfferDetails", JSONArray(list.map { it.toJson() }))
        }
        subscriptionOfferDetails?.let { list ->
            put("subscriptionOfferDetails", JSONArray(list.map { it.toJson() }))
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.toJson(): JSONObject =
        JSONObject().apply {
            put("formattedPrice", formattedPrice)
            // Micros are millionths of the currency unit, so 1990000 with currency code USD means
            // 1.99, while formattedPrice keeps the ready-made display string.
            put("priceAmountMicros", priceAmountMicros)
            put("priceCurrencyCode", priceCurrencyCode)
            // putOpt skips null values, so an offer without an id or without any of the nested
            // details below simply lacks that key in the output.
            putOpt("offerId", offerId)
            putOpt("purchaseOptionId", purchaseOptionId)
            putOpt("fullPriceMicros", fullPriceMicros)
            // Copies the tag strings into a JSONArray, and the key is omitted when the offer has
            // no tag list.
            putOpt("offerTags", offerTags?.let { JSONArray(it) })
            putOpt("discountDisplayInfo", discountDisplayInfo?.toJson())
            putOpt("limitedQuantityInfo", limitedQuantityInfo?.toJson())
            putOpt("rentalDetails", rentalDetails?.toJson())
            putOpt("validTimeWindow", validTimeWindow?.toJson())
        }

    private fun ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.toJson(): JSONObject =
        JSONObject().apply {
            putOpt("discountAmount", discountAmount?.toJson())
            putOpt("percentageDiscount", percentageDiscount)
        }

    private fun ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.DiscountAmount.toJson(): JSONObject =
        JSONObject().apply {
            put("discountAmountMicros", discountAmountMicros)
            put("discountAmountCurrencyCode", discountAmountCurrencyCode)
            put("formattedDiscountAmount", formattedDiscountAmount)
        }

    private fun ProductDetails.OneTimePurchaseOfferDetails.LimitedQuantityInfo.toJson(): JSONObject =
        JSONObject().apply {
            put("maximumQuantity", maximumQuantity)
            put("remainingQuantity", remainingQuantity)
        }

    private fun ProductDetails.OneTimePurchaseOfferDetails.RentalDetails.toJson(): JSONObject =
        JSONObject().apply {
            put("rentalExpirationPeriod", rentalExpirationPeriod)
            put("rentalPeriod", rentalPeriod)
        }

    private fun ProductDetails.OneTimePurchaseOfferDetails.ValidTimeWindow.toJson(): JSONObject =
        JSONObject().apply {
            putOpt("startTimeMillis", startTimeMillis)
            putOpt("endTimeMillis", endTimeMillis)
        }

    private fun ProductDetails.SubscriptionOfferDetails.toJson(): JSONObject =
        JSONObject().apply {
            put("basePlanId", basePlanId)
            // Nested as an object holding a pricingPhaseList array rather than as a bare array, so
            // readers must unwrap one extra level to reach the phases.
            put("pricingPhases", pricingPhases.toJson())
            putOpt("offerId", offerId)
            putOpt("offerTags", offerTags?.let { JSONArray(it) })
            putOpt("installmentPlanDetails", installmentPlanDetails?.toJson())
        }

    private fun ProductDetails.InstallmentPlanDetails.toJson(): JSONObject =
        JSONObject().apply {
            put(
                "installmentPlanCommitmentPaymentsCount",
                installmentPlanCommitmentPaymentsCount,
            )
            put(
                "subsequentInstallmentPlanCommitmentPaymentsCount",
                subsequentInstallmentPlanCommitmentPaymentsCount,
            )
        }

    private fun ProductDetails.PricingPhases.toJson(): JSONObject = JSONObject().apply {
        put("pricingPhaseList", JSONArray(pricingPhaseList.map { it.toJson() }))
    }

    private fun ProductDetails.PricingPhase.toJson(): JSONObject = JSONObject().apply {
        put("formattedPrice", formattedPrice)
        put("priceAmountMicros", priceAmountMicros)
        put("priceCurrencyCode", priceCurrencyCode)
        // billingPeriod is an ISO 8601 duration string such as P1M, while billingCycleCount and
        // recurrenceMode are written as the raw ints the billing library returns.
        put("billingPeriod", billingPeriod)
        put("billingCycleCount", billingCycleCount)
        put("recurrenceMode", recurrenceMode)
    }
}

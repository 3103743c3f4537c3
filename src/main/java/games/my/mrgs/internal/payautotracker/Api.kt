/*
 * Declares the suspending purchase-validation call and its result. Each result always carries the
 * receipt.
 */
package games.my.mrgs.internal.payautotracker

import games.my.mrgs.MRGSError

import org.json.JSONObject

interface Api {

    /**
     * The private constructor and the two factories make sure exactly one of serverResponse and
     * error is set, so isSuccessful follows from error alone.
     */
    class ValidationResult private constructor(
        val receipt: Receipt,
        val serverResponse: JSONObject? = null,
        val error: MRGSError? = null
    ) {
        val isSuccessful: Boolean get() = error == null

        companion object {
            fun success(receipt: Receipt, response: JSONObject) = ValidationResult(receipt, response)
            fun failure(receipt: Receipt, error: MRGSError) = ValidationResult(receipt, error = error)
        }
    }

    suspend fun validatePurchase(event: InAppPurchaseEvent): ValidationResult
}

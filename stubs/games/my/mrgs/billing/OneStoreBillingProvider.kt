// Stand-in for the SDK's ONE store billing (its store SDK is not served): no store, so products
// come back bare and every purchase fails unpaid (DefaultBilling).
package games.my.mrgs.billing

class OneStoreBillingProvider private constructor() : DefaultBilling("ONE store") {
    companion object {
        fun getInstance(): MRGSBilling = OneStoreBillingProvider()
    }
}

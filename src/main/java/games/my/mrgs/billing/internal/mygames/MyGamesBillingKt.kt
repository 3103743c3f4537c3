/*
 * Sends region lookups, regional availability checks and purchase verification to a background
 * coroutine scope, handing each one to a purchase checker or an availability manager. Both
 * delegates are built once in the constructor from the service host and the shared transfer
 * client. The availability manager also uses the checker and this class's preferences store. Only
 * the region request switches back to the main thread before calling back; the other two methods
 * pass their callbacks straight to the delegates.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.SharedPreferences

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionParams
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.utils.MRGSSharedPreferences
import games.my.mrgs.utils.optional.BiConsumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyGamesBillingKt {
    /**
     * The store is created on first access, which happens during init when the availability
     * manager is built.
     */
    private val prefs: SharedPreferences by lazy {
        MRGSSharedPreferences.newInstance("games.my.mrgs.billing")
    }

    /**
     * SupervisorJob keeps one failed request from cancelling the scope, so later requests can
     * still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val purchaseChecker: MyGamesPurchaseChecker

    private val availabilityManager: MyGamesAvailabilityManager

    init {
        // The cast throws if the service instance is not an MRGServiceImpl.
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        purchaseChecker = MyGamesPurchaseChecker(TransferManager.getClient(), host)
        availabilityManager = MyGamesAvailabilityManager(purchaseChecker, prefs)
    }

    fun requestRegion(
        callback: BiConsumer<MRGSMyGamesBillingRequestRegionResult?, MRGSError?>
    ) {
        // With null params, getRegion receives a null country code.
        requestRegionAvailability(null, callback)
    }

    fun isAvailableInCurrentRegion(callback: BiConsumer<Boolean, MRGSError?>) {
        scope.launch(Dispatchers.Default) {
            availabilityManager.checkAvailability(callback)
        }
    }

    fun checkPlutusPurchase(
        appId: String,
        marketPurchaseToken: String,
        resultCallback: BiConsumer<String?, Throwable?>,
    ) {
        scope.launch(Dispatchers.Default) {
            purchaseChecker.checkPurchase(appId, marketPurchaseToken, resultCallback)
        }
    }

    fun requestRegionAvailability(
        params: MRGSMyGamesBillingRequestRegionParams?,
        callback: BiConsumer<MRGSMyGamesBillingRequestRegionResult?, MRGSError?>
    ) {
        scope.launch(Dispatchers.Default) {
            val countryCode = params?.storeCountryCode
            val availabilityResult = availabilityManager.getRegion(countryCode)
            val result = availabilityResult.getOrNull()
            // Any failure becomes an MRGSError with code 0, and a missing message becomes "Unknown
            // error". On success the error is null, and on failure the result is null.
            val error = availabilityResult.exceptionOrNull()?.let {
                MRGSError(
                    0,
                    it.message ?: "Unknown error"
                )
            }

            // The callback is delivered on the main thread.
            withContext(Dispatchers.Main) {
                callback.accept(result, error)
            }
        }
    }
}

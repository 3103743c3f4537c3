/*
 * Implements the Store contract for Google Play. isAvailable checks whether the Play Store package
 * is installed. getCountryCode opens a short-lived Play Billing connection, reads the country from
 * the billing config, and closes the connection again. Only a successful read updates
 * lastKnownCountryCode. That field is volatile because the billing callback writes it while other
 * threads may read it.
 */
package games.my.mrgs.internal.store.google

import android.content.Context
import android.content.pm.PackageManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import games.my.mrgs.internal.store.Store
import games.my.mrgs.internal.store.StoreId
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** The Google Play store: available when the Play Store app is installed; its country from Play Billing. */
internal class GoogleStore(context: Context) : Store {
    /**
     * Keeps the application context, so the store never holds on to an activity.
     */
    private val context = context.applicationContext

    override val id: StoreId = StoreId.GOOGLE_PLAY_STORE

    @Volatile
    override var lastKnownCountryCode: String? = null
        private set

    override suspend fun isAvailable(): Boolean = try {
        // getPackageInfo throws NameNotFoundException when the package is missing. Only that
        // exception becomes false; any other propagates.
        context.packageManager.getPackageInfo(PLAY_STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Connects to Play Billing and asks its billing config for the user's country. */
    override suspend fun getCountryCode(): String? = suspendCancellableCoroutine { continuation ->
        val client = BillingClient.newBuilder(context)
            .setListener { _, _ -> }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // Cancelling the caller closes the connection here. Every other path closes it inside the
        // billing callbacks.
        continuation.invokeOnCancellation { client.endConnection() }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A failed setup closes the client and fails the call with an IOException carrying
                // the response code and debug message.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    client.endConnection()
                    if (continuation.isActive) continuation.resumeWithException(IOException("Play Billing setup failed: ${result.responseCode} ${result.debugMessage}"))
                    return
                }
                client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { configResult, config ->
                    client.endConnection()
                    if (configResult.responseCode == BillingClient.BillingResponseCode.OK && config != null) {
                        lastKnownCountryCode = config.countryCode
                        // The isActive checks stop a late callback, arriving after cancellation or
                        // after an earlier result, from resuming the continuation a second time,
                        // which would throw.
                        if (continuation.isActive) continuation.resume(config.countryCode)
                    } else if (continuation.isActive) {
                        continuation.resumeWithException(IOException("Play Billing config failed: ${configResult.responseCode}"))
                    }
                }
            }

            // A disconnect after the country was delivered is ignored by the isActive check. A
            // disconnect before it fails the call.
            override fun onBillingServiceDisconnected() {
                if (continuation.isActive) continuation.resumeWithException(IOException("Play Billing disconnected"))
            }
        })
    }

    private companion object {
        const val PLAY_STORE_PACKAGE = "com.android.vending"
    }
}

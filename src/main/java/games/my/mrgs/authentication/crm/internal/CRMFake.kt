/*
 * Makes every MRGSCRM operation fail when called before initialization. Each method logs the call
 * with MRGSLog.function, passes any callback an API error built from ERROR_MESSAGE, and then
 * writes the same text as a debug log. The shorter overloads forward to the longer ones, so both
 * paths fail the same way.
 */
package games.my.mrgs.authentication.crm.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

private const val ERROR_MESSAGE = "MRGSCRM wasn't initialized."

/**
 * Stand-in used before MRGSCRM is initialized: every call logs the problem and reports an error.
 */
class CRMFake : MRGSCRM() {
    override fun setOnSubscribedListener(listener: OnSubscribedListener?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun requestSubscriptionUrl(
        params: SubscriptionUrlParams,
        callback: BiConsumer<String?, MRGSError?>
    ) {
        MRGSLog.function()
        // The URL argument is null and the error carries ERROR_MESSAGE; the callback runs before
        // the debug log.
        callback.accept(null, AuthErrors.apiError(ERROR_MESSAGE))
        printInitializationProblem()
    }

    override fun subscribe(activity: Activity, params: SubscribeParams) {
        // Passes a null consumer, so a caller of this overload gets only the log lines and no
        // error object.
        subscribe(activity, params, null)
    }

    override fun subscribe(activity: Activity, params: SubscribeParams, consumer: Consumer<MRGSError>?) {
        MRGSLog.function()
        consumer?.accept(AuthErrors.apiError(ERROR_MESSAGE))
        printInitializationProblem()
    }

    override fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        isSubscribed(null, callback)
    }

    override fun isSubscribed(
        subscriptionName: String?,
        callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>
    ) {
        MRGSLog.function()
        // Gives an empty list instead of null alongside the error, because the list parameter is
        // non-nullable.
        callback.accept(emptyList(), AuthErrors.apiError(ERROR_MESSAGE))
        printInitializationProblem()
    }

    private fun printInitializationProblem() {
        // Repeats the ERROR_MESSAGE text as a literal, so changing one without the other makes the
        // log and the error differ.
        MRGSLog.d("MRGSCRM wasn't initialized.")
    }
}

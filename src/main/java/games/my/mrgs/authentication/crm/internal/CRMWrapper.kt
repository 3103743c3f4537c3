/*
 * Forwards every MRGSCRM call to a replaceable base object. The no-argument constructor starts
 * that base as CRMFake. After setBase installs a new base, later calls go to it, while calls made
 * earlier stay with the object that received them. attachEmailSupport and restoreAndRunChecking
 * act only when base is a CRM and otherwise do nothing, so they take effect only after setBase has
 * installed a CRM.
 */
package games.my.mrgs.authentication.crm.internal

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * Delegates every call to a replaceable implementation, starting with [CRMFake].
 */
class CRMWrapper(base: MRGSCRM) : MRGSCRM() {
    /**
     * Kept mutable for setBase; reads and swaps use no locking.
     */
    private var base: MRGSCRM

    init {
        this.base = base
    }

    /**
     * Until setBase runs, every call ends in the uninitialized error from CRMFake.
     */
    constructor() : this(CRMFake())

    fun setBase(base: MRGSCRM) {
        this.base = base
    }

    fun attachEmailSupport(
        settings: MRGSMyGamesAuthParams,
        accessTokenProvider: () -> MRGSAccessToken?,
        currentUserProvider: () -> MRGSUser?,
        onSessionToken: (String?) -> Unit,
        onStartSessionCheck: () -> Unit
    ) {
        // The cast yields null for CRMFake or any other non-CRM base, so the whole call is skipped
        // without an error.
        val crm = base as? CRM
        crm?.attachEmailSupport(
            settings,
            accessTokenProvider,
            currentUserProvider,
            onSessionToken,
            onStartSessionCheck
        )
    }

    fun restoreAndRunChecking() {
        val crm = base as? CRM
        crm?.restoreAndRunChecking()
    }

    override fun setOnSubscribedListener(listener: OnSubscribedListener?) {
        base.setOnSubscribedListener(listener)
    }

    override fun requestSubscriptionUrl(
        params: SubscriptionUrlParams,
        callback: BiConsumer<String?, MRGSError?>
    ) {
        base.requestSubscriptionUrl(params, callback)
    }

    override fun subscribe(activity: Activity, params: SubscribeParams) {
        // Calls the same overload on base, so base decides how a missing error consumer is
        // handled.
        base.subscribe(activity, params)
    }

    override fun subscribe(
        activity: Activity,
        params: SubscribeParams,
        onError: Consumer<MRGSError>?
    ) {
        base.subscribe(activity, params, onError)
    }

    override fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        base.isSubscribed(callback)
    }

    override fun isSubscribed(
        subscriptionName: String?,
        callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>
    ) {
        base.isSubscribed(subscriptionName, callback)
    }
}

/*
 * Suspend wrappers that turn the callback-based getCurrentUser into coroutine calls returning the
 * user or its userId, with any error mapped to null.
 */
package games.my.mrgs.authentication.internal.utils

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSUser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Cannot be cancelled; the caller stays suspended until getCurrentUser calls back.
 */
suspend fun MRGSAuthentication.getUserOrNull(): MRGSUser? = suspendCoroutine { cont ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) {
            cont.resume(user)
        }

        override fun onError(error: MRGSError) {
            cont.resume(null)
        }
    })
}

/**
 * Can be cancelled; the isActive checks skip the resume once the coroutine has been cancelled or
 * completed.
 */
suspend fun MRGSAuthentication.getSezamIdOrNull(): String? = suspendCancellableCoroutine { cont ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) {
            if (cont.isActive) cont.resume(user.userId)
        }

        override fun onError(e: MRGSError) {
            if (cont.isActive) cont.resume(null)
        }

    })
}

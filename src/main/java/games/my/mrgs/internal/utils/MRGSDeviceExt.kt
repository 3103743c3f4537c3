/*
 * Turns the callback-based OpenUDID lookup into a suspend call that resumes with the ID the
 * callback receives.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.MRGSDevice
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun MRGSDevice.getDeviceId(): String? = suspendCancellableCoroutine { continuation ->
    getOpenUDID(object : MRGSDevice.CallbackOpenUDID {
        override fun result(deviceId: String) {
            continuation.resume(deviceId)
        }
    })
}

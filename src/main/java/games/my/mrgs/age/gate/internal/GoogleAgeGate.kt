/*
 * Asks the Play Age Signals API for the user's age signals and maps the result into an
 * MRGSAgeRangeResponse. requestAgeRange wraps the Task success and failure callbacks in a
 * cancellable coroutine on the IO dispatcher. The AgeSignalsManager is created lazily on first use
 * and then reused. Library exceptions are rewrapped as this package's AgeRangeApiException or
 * ApiException, carrying the status code and message. Any other failure passes through unchanged.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context

import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest

import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class GoogleAgeGate : BaseAgeGate() {
	override fun getName() = "MRGSGoogleAgeGate"
	override fun getPlatformSandbox() = MRGSPlatform.ANDROID
	override val domain = "com.google"

	private var ageSignalsManager: AgeSignalsManager? = null

	/**
	 * Only the first caller's context builds the manager; later contexts are ignored.
	 */
	fun getAgeManager(context: Context): AgeSignalsManager {
		if (ageSignalsManager == null) {
			synchronized(this) {
				if (ageSignalsManager == null) {
					ageSignalsManager = AgeSignalsManagerFactory.create(context)
				}
			}
		}
		return ageSignalsManager!!
	}

	/**
	 * The caller suspends until exactly one of the listeners or the catch block resumes the
	 * continuation.
	 */
	override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.IO) {
		suspendCancellableCoroutine { continuation ->
			try {
				val request = AgeSignalsRequest.builder().build()
				val client = getAgeManager(context)
				client.checkAgeSignals(request)
					.addOnSuccessListener { result ->
						val response = AgeRangeResponse {
							setUserLegalStatus(
								when (result.userStatus()) {
									0 -> MRGSAgeRangeLegalStatus.VERIFIED
									1 -> MRGSAgeRangeLegalStatus.SUPERVISED
									2 -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
									3 -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
									4 -> MRGSAgeRangeLegalStatus.UNKNOWN
									else -> MRGSAgeRangeLegalStatus.EMPTY
								}
							)
							setInstallId(result.installId())
							setAgeLower(result.ageLower())
							setAgeUpper(result.ageUpper())
							// The date is passed as its time value, or null when the result has
							// none.
							setMostRecentApprovalDate(result.mostRecentApprovalDate()?.time)
						}
						// Checking isActive avoids resuming a continuation that was already
						// cancelled.
						if (continuation.isActive) {
							continuation.resume(response)
						}
					}
					.addOnFailureListener { exception ->
						val domain = exception.message ?: "unknown error"
						if (continuation.isActive) {
							continuation.resumeWithException(
								when (exception) {
									is AgeSignalsException -> AgeRangeApiException(exception.errorCode, domain)
									is ApiException -> games.my.mrgs.age.gate.internal.exceptions.ApiException(exception.statusCode, domain)
									else -> exception
								}
							)
						}
					}
			} catch (throwable: Throwable) {
				// Catches synchronous throws from building the request, creating the manager or
				// starting the call.
				if (continuation.isActive) {
					continuation.resumeWithException(throwable)
				}
			}
		}
	}
}

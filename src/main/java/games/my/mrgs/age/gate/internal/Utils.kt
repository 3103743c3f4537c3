/*
 * Reads an age-range answer from a content provider and turns it into a response object, with
 * helpers around that answer. queryAgeRageOrException builds the URI through the caller's lambda,
 * runs it through queryAsync, checks the first row's response status and copies the status, ids,
 * age bounds and approval time, choosing some fields by platform. queryAsync and callAsync run the
 * blocking ContentResolver calls on one shared single-thread scope, so they run one after another,
 * and they pass caller cancellation on. The remaining helpers map a legal status to an Event,
 * write a response's status and encoded age bounds as JSON, and name a platform.
 */
package games.my.mrgs.age.gate.internal

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.util.Base64
import android.util.Log
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.internal.MRGSDefine
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Column names read from the first row of the provider's cursor; getColumnIndex returns -1 for any
 * column the provider leaves out.
 */
private const val COLUMN_RESPONSE_STATUS = "responseStatus"
private const val COLUMN_USER_STATUS = "userStatus"
private const val COLUMN_USER_ID = "userId"
private const val COLUMN_INSTALL_ID = "installId"
private const val COLUMN_AGE_LOWER = "ageLower"
private const val COLUMN_AGE_UPPER = "ageUpper"
private const val COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate"

/**
 * Throws AgeRangeApiException when the row's response status is not NO_ERROR (compared ignoring
 * case), and IllegalArgumentException when the provider returns no cursor. The Range lint check is
 * suppressed because getColumnIndex results are used directly.
 */
@SuppressLint("Range")
internal suspend fun queryAgeRageOrException(
    context: Context, platform: MRGSPlatform, uriFactory: (Uri.Builder) -> Unit
): AgeRangeResponse {
    val uri = Uri.Builder().apply(uriFactory).build()

    val cursor = context.contentResolver.queryAsync(uri) ?: throw IllegalArgumentException(
        "Couldn't request age range, cause: cursor is null"
    )

    return cursor.use {
        // Only the first row is read, and the cursor is closed by use when the block ends or
        // throws.
        cursor.moveToFirst()
        val responseStatus: String? = cursor.getString(cursor.getColumnIndex(COLUMN_RESPONSE_STATUS))
        if (!responseStatus.equals(ResponseStatus.NO_ERROR.msg, ignoreCase = true)) {
            // Status text that matches no ResponseStatus entry exactly is reported with the
            // INTERNAL_ERROR code, but the exception message keeps the raw text.
            val status = ResponseStatus.entries.firstOrNull { entry -> entry.msg == responseStatus }
            throw AgeRangeApiException((status ?: ResponseStatus.INTERNAL_ERROR).code, responseStatus!!)
        }

        AgeRangeResponse {
            val userStatusIndex = cursor.getColumnIndex(COLUMN_USER_STATUS)
            val userStatus = if (cursor.isNull(userStatusIndex)) null else cursor.getString(userStatusIndex)
            // Both CONSENT_NOT_GRANTED and SUPERVISED_APPROVAL_PENDING map to pending, and any
            // other or null text maps to EMPTY.
            userLegalStatus = when (userStatus) {
                "CONSENT_NOT_GRANTED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                "SUPERVISED_APPROVAL_DENIED" ->
                    if (platform != MRGSPlatform.ANDROID && platform != MRGSPlatform.SAMSUNG) {
                        // Outside Android and Samsung, a denial is reported as still pending.
                        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    } else {
                        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                    }

                else -> MRGSAgeRangeLegalStatus.EMPTY
            }

            // userId is read only for Amazon and installId only for Android and Samsung. On other
            // platforms these fields are left unset.
            if (platform == MRGSPlatform.AMAZON) {
                val userIdIndex = cursor.getColumnIndex(COLUMN_USER_ID)
                userId = if (cursor.isNull(userIdIndex)) null else cursor.getString(userIdIndex)
            }
            if (platform == MRGSPlatform.ANDROID || platform == MRGSPlatform.SAMSUNG) {
                val installIdIndex = cursor.getColumnIndex(COLUMN_INSTALL_ID)
                installId = if (cursor.isNull(installIdIndex)) null else cursor.getString(installIdIndex)
            }

            val ageLowerIndex = cursor.getColumnIndex(COLUMN_AGE_LOWER)
            // A null column gives a null bound rather than the 0 that getInt would return.
            ageLower = if (cursor.isNull(ageLowerIndex)) null else cursor.getInt(ageLowerIndex)
            val ageUpperIndex = cursor.getColumnIndex(COLUMN_AGE_UPPER)
            ageUpper = if (cursor.isNull(ageUpperIndex)) null else cursor.getInt(ageUpperIndex)

            val approvalDateIndex = cursor.getColumnIndex(COLUMN_MOST_RECENT_APPROVAL_DATE)
            val approvalDate = if (cursor.isNull(approvalDateIndex)) null else cursor.getString(approvalDateIndex)
            var approvalTime: Long? = null
            if (approvalDate != null) {
                try {
                    // Parsing with the pattern of the matching branch: a quoted 'Z' is only a
                    // literal, so the UTC zone has to be set on the format. Without it, the time
                    // would be read in the device's default zone.
                    if (approvalDate.endsWith("Z", ignoreCase = true)) {
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        val date = format.parse(approvalDate)
                        if (date != null) {
                            approvalTime = date.time
                        }
                    } else {
                        // Removes the colon from a "+hh:mm" offset so the "Z" pattern can parse it
                        val normalized = approvalDate.substring(0, approvalDate.length - 3) +
                            approvalDate.substring(approvalDate.length - 2)
                        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(normalized)
                        if (date != null) {
                            approvalTime = date.time
                        }
                    }
                } catch (error: ParseException) {
                    // When parsing fails, the error is logged and mostRecentApprovalDate stays
                    // null instead of failing the whole query.
                    MRGSLog.error("MRGSAgeGate couldn't parse 'mostRecentApprovalDate', cause: ", error)
                }
            }
            mostRecentApprovalDate = approvalTime
        }
    }
}

/**
 * One thread backs every queryAsync and callAsync, so provider calls run in order. SupervisorJob
 * keeps one failed call from cancelling the scope for later ones.
 */
private val queryScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob())

suspend fun ContentResolver.queryAsync(
    uri: Uri,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
): Cursor? {
    // Handed to the provider so a caller's cancellation can abort the query while it runs.
    val cancellationSignal = CancellationSignal()
    // Runs in queryScope rather than in the caller's job, so the blocking query never holds the
    // caller's thread.
    val queryDeferred = queryScope.async {
        try {
            val cursor = query(
                /* uri = */ uri,
                /* projection = */ projection,
                /* selection = */ selection,
                /* selectionArgs = */ selectionArgs,
                /* sortOrder = */ sortOrder,
                /* cancellationSignal = */ cancellationSignal
            )

            // The deferred was cancelled while the query was blocking, so the cursor is closed
            // here and nobody is left holding it open.
            if (!isActive) {
                cursor?.close()
            }

            cursor
        } catch (error: OperationCanceledException) {
            // A provider-side cancel is rethrown as a coroutine CancellationException, so the
            // caller sees it as cancellation.
            throw CancellationException("Query was cancelled by provider", error)
        }
    }

    try {
        return queryDeferred.await()
    } catch (cancellation: CancellationException) {
        // Cancellation of the awaiting caller is forwarded to both the provider and the deferred
        // before it is rethrown.
        cancellationSignal.cancel()
        queryDeferred.cancel(cancellation)
        throw cancellation
    }
}

suspend fun ContentResolver.callAsync(
    uri: Uri,
    method: String,
    arg: String? = null,
    extras: Bundle? = null,
): Bundle? {
    // No CancellationSignal is passed to call, so cancelling the caller only cancels the deferred
    // and cannot interrupt a running provider call.
    val queryDeferred = queryScope.async {
        try {
            call(uri, method, arg, extras)
        } catch (error: OperationCanceledException) {
            throw CancellationException("Call was cancelled by provider", error)
        }
    }

    try {
        return queryDeferred.await()
    } catch (cancellation: CancellationException) {
        queryDeferred.cancel(cancellation)
        throw cancellation
    }
}

/**
 * Creates a new Event for each status. EMPTY maps to NotApplicable.
 */
internal fun toEventBy(status: MRGSAgeRangeLegalStatus): Event = when (status) {
    MRGSAgeRangeLegalStatus.VERIFIED -> Event.Verified()
    MRGSAgeRangeLegalStatus.SUPERVISED -> Event.Supervised()
    MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING -> Event.SupervisedApprovalPending()
    MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED -> Event.SupervisedApprovalDenied()
    MRGSAgeRangeLegalStatus.UNKNOWN -> Event.Unknown()
    MRGSAgeRangeLegalStatus.EMPTY -> Event.NotApplicable()
}

val MRGSAgeRangeResponse.ageLegalStatus: String?
    get() {
        try {
            // Verified maps to "verified" and all three supervised variants map to "supervised".
            // UNKNOWN and EMPTY make the whole getter return null.
            val updatedStroke = when (userLegalStatus) {
                MRGSAgeRangeLegalStatus.VERIFIED -> "verified"

                MRGSAgeRangeLegalStatus.SUPERVISED,
                MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING,
                MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED -> "supervised"

                MRGSAgeRangeLegalStatus.UNKNOWN, MRGSAgeRangeLegalStatus.EMPTY -> null
            } ?: return null

            // A missing bound is written as -1. For example, ageLower 13 with no ageUpper gives
            // "13;-1".
            val value = "${ageLower ?: -1};${ageUpper ?: -1}"
            val key = MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT)
            val dataRaw: ByteArray = value.toByteArray()

            // The bounds string is encoded with the key's bytes through MRGS.encode, and the
            // result is Base64 text without line breaks.
            val encryptDataArray = MRGS.encode(dataRaw, key!!.toByteArray())
            val signature = Base64.encodeToString(encryptDataArray, Base64.NO_WRAP)

            val json = JSONObject()
            json.put("status", updatedStroke)
            json.put("data", signature)
            // The id keys are added only when they hold text, so the JSON always has status and
            // data and may also have userId or installId.
            if (!userId.isNullOrEmpty()) {
                json.put("userId", userId)
            }
            if (!installId.isNullOrEmpty()) {
                json.put("installId", installId)
            }
            return json.toString()
        } catch (error: Exception) {
            // Any exception while building the string is logged and turns into a null result.
            Log.e("MRGService", "Couldn't create legal status, cause: ", error)
            return null
        }
    }

/**
 * Only Amazon, Android and Samsung map to a named sandbox.
 */
fun MRGSPlatform.toSandboxName(): String = when (this) {
    MRGSPlatform.AMAZON -> "amazon"
    MRGSPlatform.ANDROID -> "google"
    MRGSPlatform.SAMSUNG -> "samsung"
    else -> ""
}

/*
 * requestCompliance posts the stored GDPR hash in the background, stores the answer's "response"
 * object and a 1/0 underGdpr flag, and reports through its callback. showAgreement combines that
 * stored answer with the accepted-agreement record to decide whether to show a non-cancellable
 * dialog. On Accept it writes a JSON record, which getAcceptedAgreement reads back. projectId and
 * onlyEU are volatile, so a value set on one thread is seen on others.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.app.AlertDialog
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer
import org.json.JSONObject

/**
 * The agreement module. The server's compliance answer (which laws apply to the player, the
 * agreement version, the CMP to use) is fetched from `/gdpr/compliance/<projectId>` and stored in
 * the "mrgsgdpr" preferences, where the other modules read it.
 */
object GDPR : MRGSGDPR() {
    internal const val PREFS = "mrgsgdpr"
    internal const val LATEST_COMPLIANCE = "latest_compliance"
    /**
     * Stored as an int, 1 or 0, next to the compliance JSON, and removed by resetModule.
     */
    private const val GDPR_APPLIES = "MRGS_gdprApplies"
    private const val ACCEPTED = "accepted_agreement"

    @Volatile
    private var projectId: String? = null

    @Volatile
    private var onlyEU = false

    override fun setup(context: Context, projectId: String, projectSecret: String) {
        this.projectId = projectId
    }

    override fun onlyEU(onlyEU: Boolean) {
        this.onlyEU = onlyEU
    }

    override fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? = try {
        // A missing record gives null. So does invalid JSON or a record without any of the three
        // keys, instead of throwing.
        prefs(context).getString(ACCEPTED, null)?.let { JSONObject(it) }?.let {
            MRGSGDPRAcceptedAgreement(it.getInt("version"), it.getLong("date"), it.getBoolean("withAdvertising"))
        }
    } catch (e: Exception) {
        null
    }

    override fun resetModule(context: Context) {
        // After this, showAgreement treats the player as in scope with agreement version 1 until a
        // new compliance answer is stored.
        prefs(context).edit().remove(ACCEPTED).remove(LATEST_COMPLIANCE).remove(GDPR_APPLIES).apply()
    }

    /**
     * A fixed list; the context is not read.
     */
    override fun getLocalizations(context: Context): List<MRGSGDPRLocalization> = listOf(MRGSGDPRLocalization("en"))

    fun getLatestComplianceInfo(context: Context): ComplianceInfo? =
        latestComplianceJson(context)?.let { ComplianceInfo(it) }

    internal fun latestComplianceJson(context: Context): JSONObject? = try {
        // A malformed stored answer gives null, the same as a missing one.
        prefs(context).getString(LATEST_COMPLIANCE, null)?.let { JSONObject(it) }
    } catch (e: Exception) {
        null
    }

    /** Asks the server; the answer is stored and handed on (null when it failed), off the main thread. */
    fun checkCompliance(context: Context, projectId: String, callback: (ComplianceInfo?) -> Unit) =
        requestCompliance(context, projectId) { info, _ -> callback(info) }

    internal fun requestCompliance(context: Context, projectId: String, callback: (ComplianceInfo?, MRGSError?) -> Unit) {
        // The whole request runs on a background thread, and so does the callback.
        MRGSThreadUtil.invokeInBackground {
            try {
                val url = (MRGService.getInstance() as MRGServiceImpl).host.makeEndpoint(projectId, "/gdpr/compliance/")
                // When there is no hash, org.json's put with a null value leaves the key out, so
                // the body is {}.
                val body = JSONObject().put("gdprHash", MRGSIDCache.getGDPRHash().orElse(null))
                val request = HttpRequest.Builder().url(url).post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body.toString())).build()
                val response = TransferManager.getClient().newCall(request).execute()
                if (!response.isSuccessful) {
                    callback(null, MRGSError(response.code(), "Compliance request failed: ${response.message()}"))
                    return@invokeInBackground
                }
                // A "response" object is required. Without it a JSONException goes to the catch,
                // and nothing is stored.
                val answer = JSONObject(response.body() ?: "{}").getJSONObject("response")
                // Both values are written in one edit. For example, an answer with no underGdpr
                // key stores 0.
                prefs(context).edit().putString(LATEST_COMPLIANCE, answer.toString())
                    .putInt(GDPR_APPLIES, if (answer.optBoolean("underGdpr")) 1 else 0).apply()
                callback(ComplianceInfo(answer), null)
            } catch (e: Exception) {
                MRGSLog.error("MRGSGDPR couldn't fetch the compliance settings", e)
                // Exceptions report code -1, while failed HTTP answers report their status code.
                callback(null, MRGSError(-1, "Compliance request failed: ${e.message}"))
            }
        }
    }

    override fun showAgreement(
        activity: Activity,
        params: MRGSGDPRShowParams,
        callback: BiConsumer<MRGSGDRPShowResult, MRGSError>,
    ) {
        val compliance = latestComplianceJson(activity)
        // A missing key, or no stored answer, gives false.
        val underPipa = compliance?.optBoolean("underPipa") == true
        // With no stored answer the player counts as in scope, so onlyEU skips the dialog only
        // when the server said neither GDPR nor PIPA applies.
        val inScope = compliance == null || compliance.optBoolean("underGdpr") || underPipa
        // Falls back to version 1 both when there is no answer and when the key is missing.
        val version = compliance?.optInt("agreementVersion", 1) ?: 1
        val accepted = getAcceptedAgreement(activity)
        // For example, with accepted version 2 and server version 3 the dialog is shown using the
        // update file. With accepted version 3 the result is NO_AGREEMENT_UPDATES.
        if ((onlyEU && !inScope) || (accepted != null && accepted.version >= version)) {
            MRGSThreadUtil.runOnUiThread { callback.accept(MRGSGDRPShowResult(MRGSGDRPShowResult.Reason.NO_AGREEMENT_UPDATES), null) }
            return
        }
        // A null file name or an unreadable asset gives the fixed prompt. The asset is read on the
        // calling thread.
        val text = params.agreementFile(underPipa, accepted != null)?.let { file ->
            runCatching { activity.assets.open(file).bufferedReader().use { it.readText() } }.getOrNull()
        } ?: "Please read and accept the user agreement to continue."
        // Called only from the dialog buttons, which run on the main thread. Decline stores
        // nothing, so the next call shows the dialog again.
        val finish = { reason: MRGSGDRPShowResult.Reason -> callback.accept(MRGSGDRPShowResult(reason), null) }
        MRGSThreadUtil.runOnUiThread {
            val dialog = AlertDialog.Builder(activity)
                .setTitle("User agreement")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Accept") { _, _ ->
                    val record = JSONObject().put("version", version).put("date", System.currentTimeMillis() / 1000)
                        .put("withAdvertising", params.isWithAdvertising)
                    // The saved version is the one worked out when the dialog opened, and the date
                    // is in seconds, to match getDate.
                    prefs(activity).edit().putString(ACCEPTED, record.toString()).apply()
                    finish(MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED)
                }
                .setNegativeButton("Decline") { _, _ -> finish(MRGSGDRPShowResult.Reason.NOT_COMPLIANT) }
                .show()
            // Applied to the shown dialog's window; a null colour keeps the default background.
            params.backgroundColor?.let { dialog.window?.setBackgroundDrawable(ColorDrawable(it)) }
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

/** The server's compliance answer as the age gate reads it. */
class ComplianceInfo(private val json: JSONObject) {
    /**
     * Missing keys read as false.
     */
    fun getSkipAgeGate(): Boolean = json.optBoolean("skipAgeGate")

    fun getSkipAgeGateErrors(): Boolean = json.optBoolean("skipAgeGateErrors")
}

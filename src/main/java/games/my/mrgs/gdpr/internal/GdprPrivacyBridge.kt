package games.my.mrgs.gdpr.internal

import android.content.Context
import games.my.mrgs.MRGSError
import org.json.JSONObject

/** What the privacy flow reads of the agreement module: the stored compliance answer, and a fresh fetch. */
object GdprPrivacyBridge {
    fun latestApplicability(context: Context): Applicability? = GDPR.latestComplianceJson(context)?.let { Applicability(it) }

    /** The first value is true once the server's answer is stored, null when the fetch failed. */
    fun fetchCompliance(context: Context, appId: String, completion: (Boolean?, MRGSError?) -> Unit) =
        GDPR.requestCompliance(context, appId) { info, error -> completion(info?.let { true }, error) }

    /** Which laws apply to the player and which consent platform the server wants. */
    class Applicability(json: JSONObject) {
        val underGdpr = json.optBoolean("underGdpr")
        val underPipa = json.optBoolean("underPipa")
        val underCoppa = json.optBoolean("underCoppa")
        val underCcpa = json.optBoolean("underCcpa")
        val underBrazilLgpd = json.optBoolean("underBrazilLgpd")
        val showDidomi = json.optInt("showDidomi")
        val showUmp = json.optInt("showUmp")
        val country: String = json.optString("country")
        val region: String = json.optString("region")
        val city: String = json.optString("city")
        val agreementVersion = json.optInt("agreementVersion")
        val skipAgeGate = json.optBoolean("skipAgeGate")
    }
}

package games.my.mrgs.privacy.internal

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSError
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.gdpr.internal.GdprPrivacyBridge

/** Обёртка над `MRGSGDPR` и `GdprPrivacyBridge`: показ соглашения и запрос комплайнса. */
internal object GdprFlow {
    /**
     * Показывает экран соглашения над [activity] и передаёт результат/ошибку
     * в [completion].
     */
    fun showAgreement(
        activity: Activity,
        params: MRGSGDPRShowParams,
        completion: (MRGSGDRPShowResult?, MRGSError?) -> Unit,
    ) {
        val flow = MRGSGDPR.getInstance()
        // The result and error reach completion unchanged, and either may be null.
        flow.showAgreement(activity, params) { result, error ->
            invokeAgreementCallback(completion, result, error)
        }
    }

    /**
     * Forwards the result and error unchanged.
     */
    private fun invokeAgreementCallback(
        completion: (MRGSGDRPShowResult?, MRGSError?) -> Unit,
        result: MRGSGDRPShowResult?,
        error: MRGSError?,
    ) = completion(result, error)

    /**
     * Запрашивает комплайнс через `GdprPrivacyBridge.fetchCompliance` и передаёт
     * флаг и ошибку в [completion].
     */
    fun fetchCompliance(
        context: Context,
        appId: String,
        completion: (Boolean, MRGSError?) -> Unit,
    ) = GdprPrivacyBridge.fetchCompliance(context, appId) { underGdpr, e -> invokeComplianceCallback(completion, underGdpr ?: false, e) }

    /**
     * underGdpr arrives here as a non-null Boolean (false when the fetch failed) and is forwarded
     * with the error unchanged.
     */
    private fun invokeComplianceCallback(
        completion: (Boolean, MRGSError?) -> Unit,
        underGdpr: Boolean,
        error: MRGSError?,
    ) = completion(underGdpr, error)
}

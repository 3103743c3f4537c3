/*
 * Handles the GDPR step of the privacy flow. It runs only after age is confirmed and needs a
 * current activity. It builds MRGSGDPRShowParams from the config's gdpr section and language, then
 * passes them to GdprFlow.showAgreement. handleOutcome turns the callback's result and error into
 * a ReportBase before completion is called.
 */
package games.my.mrgs.privacy.internal

import android.content.Context
import android.graphics.Color
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyStep

/**
 * Шаг GDPR: показывает экран соглашения `MRGSGDPR` с параметрами из секции конфигурации.
 *
 * Локализация экрана подбирается по языку приложения: сначала точное совпадение, затем базовый
 * язык (часть до `-`); если ничего не найдено, экран показывается на языке устройства
 * (`localization = null`).
 */
internal class GdprStep(
    private val gdpr: GdprFlow,
    private val contextProvider: () -> Context?,
) : PrivacyStepHandler {
    override fun getStep(): MRGSPrivacyStep = MRGSPrivacyStep.GDPR

    override fun isNeeded(): Boolean = true

    override fun apply(context: AgeGateFlow) {
        // Шагу нечего применять к контексту.
    }

    /**
     * ageConfirmed must be exactly true; a null value counts the same as false.
     */
    override fun isApplicable(context: AgeGateFlow): Boolean = context.ageConfirmed == true

    override fun run(context: AgeGateFlow, completion: (ReportBase) -> Unit) {
        val activity = context.currentActivity()
        // Without an activity the screen cannot be shown, so the step ends at once with a
        // NOT_SUPPORTED error and never reaches showAgreement.
        if (activity == null) {
            MRGSLog.error("Cannot show the agreement: MRGSPrivacy was started without an activity")
            // The PrivacyExceptionImpl is built only to take its error code number for the
            // MRGSError; the exception itself is not passed on.
            completion(
                ErrorResult(
                    MRGSError(
                        PrivacyExceptionImpl(
                            MRGSPrivacyErrorCode.NOT_SUPPORTED,
                            "The GDPR agreement needs an activity to be presented on",
                            step,
                        ).errorCode.code,
                        "The GDPR agreement needs an activity to be presented on",
                    ),
                ),
            )
            return
        }
        val section = context.config.gdpr
        val language = context.config.language
        // May be null; in that case the localization block is skipped entirely and the params keep
        // their default.
        val appContext = contextProvider()
        val params =
            MRGSGDPRShowParams().apply {
                setAutomaticCOPPAFlowEnabled(false)
                // Advertising defaults to false when the section leaves it null.
                withAdvertising(section.withAdvertising ?: false)
                section.backgroundColor?.let {
                    // The stored color is packed ARGB and each channel is scaled to 0..1, passed
                    // as red, green, blue, alpha; for example, 0x80FF0000 gives 1.0, 0, 0 and
                    // 128/255 ≈ 0.502.
                    val argb = it.toInt()
                    setBackgroundColor(
                        Color.red(argb) / 255f,
                        Color.green(argb) / 255f,
                        Color.blue(argb) / 255f,
                        Color.alpha(argb) / 255f,
                    )
                }
                // Each file setter is called only when its section value is non-null.
                section.initialAgreementFile?.let { setInitialAgreementFile(it) }
                section.agreementUpdateFile?.let { setUpdateAgreementFile(it) }
                section.publisherUpdateFile?.let { setPublisherUpdateFile(it) }
                section.pipaInitialAgreementFile?.let { setPipaInitialAgreementFile(it) }
                // Локализация: точное совпадение языка, затем базовый язык, иначе язык устройства.
                // Без контекста локализация не задаётся.
                appContext?.let { ctx ->
                    val localizations = MRGSGDPR.getInstance().getLocalizations(ctx)
                    // For language 'pt-BR' the search tries 'pt-BR', then 'pt', both ignoring
                    // case. A null or empty language gives null with no search and no log. Only
                    // '-' splits the tag, so a tag without '-' is compared whole twice.
                    val chosen =
                        language
                            ?.takeUnless(String::isEmpty)
                            ?.let { lang ->
                                localizations.firstOrNull { it.language.equals(lang, ignoreCase = true) }
                                    ?: localizations
                                        .firstOrNull { it.language.equals(lang.substringBefore('-'), ignoreCase = true) }
                                        .also { fallback ->
                                            if (fallback == null) {
                                                MRGSLog.warning(
                                                    "No agreement localization for '$lang', the device language will be used",
                                                )
                                            } else {
                                                MRGSLog.d(
                                                    "No agreement localization for '$lang', using '${fallback.language}'",
                                                )
                                            }
                                        }
                            }
                    // Runs whenever a context exists, so null is set explicitly when nothing
                    // matched or the language is empty.
                    setLocalization(chosen)
                }
            }
        // handleOutcome maps the callback's result and error pair to this step's report.
        gdpr.showAgreement(activity, params) { result, error ->
            completion(result.handleOutcome(error))
        }
    }

    /** Транслирует результат/ошибку экрана соглашения в результат шага. */
    private fun MRGSGDRPShowResult?.handleOutcome(error: MRGSError?): ReportBase {
        // An error wins even when a result is also present.
        if (error != null) return ErrorResult(error)
        // A null result with no error still yields an ErrorResult, carrying a null error.
        if (this == null) return ErrorResult(null)
        // This when is an expression over the enum, so it must cover every Reason; a new Reason
        // will not compile until it is mapped here.
        return when (reason) {
            // Соглашение не принято.
            MRGSGDRPShowResult.Reason.NOT_COMPLIANT -> DeniedResult.INSTANCE
            // Соглашение принято или обновлений нет.
            MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED,
            MRGSGDRPShowResult.Reason.NO_AGREEMENT_UPDATES,
            -> ReadyResult.INSTANCE
        }
    }
}

/*
 * Maps each MRGSPrivacyStep to the isEnabled flag of its section in MRGSPrivacyConfig; the when is
 * an expression covering all five steps, so a new step needs its own branch here.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyStep

/** Шаг разрешён, если его секция не выключена явно (`isEnabled != false`). */
internal fun MRGSPrivacyConfig.isStepEnabled(step: MRGSPrivacyStep): Boolean =
    when (step) {
        MRGSPrivacyStep.AGE_GATE -> ageGate.isEnabled != false
        MRGSPrivacyStep.COPPA -> coppa.isEnabled != false
        MRGSPrivacyStep.GDPR -> gdpr.isEnabled != false
        MRGSPrivacyStep.CMP -> cmp.isEnabled != false
        MRGSPrivacyStep.ATT -> att.isEnabled != false
    }

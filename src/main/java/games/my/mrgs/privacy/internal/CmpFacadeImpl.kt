/*
 * Exposes the CMP state held by a PrivacyImpl through the public facade: the queries read
 * owner.cmpStep.activePlatform fresh on each call, and the show calls forward to the owner with
 * the caller's completion.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity

import games.my.mrgs.privacy.MRGSPrivacyCmpEngine
import games.my.mrgs.privacy.MRGSPrivacyCmpFacade
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.utils.optional.Consumer

internal class CmpFacadeImpl(private val owner: PrivacyImpl) : MRGSPrivacyCmpFacade() {

    override fun getEngine(): MRGSPrivacyCmpEngine {
        // Any tag other than the two listed, or no active platform at all, maps to NONE.
        return when (owner.cmpStep.activePlatform?.tag) {
            "ump" -> MRGSPrivacyCmpEngine.UMP
            "didomi" -> MRGSPrivacyCmpEngine.DIDOMI
            else -> MRGSPrivacyCmpEngine.NONE
        }
    }

    override fun isConsentCollected(): Boolean {
        // With no active platform, both this and isPreferencesRequired report false.
        return owner.cmpStep.activePlatform?.isCompleted ?: false
    }

    override fun isPreferencesRequired(): Boolean {
        return owner.cmpStep.activePlatform?.isRequired ?: false
    }

    override fun showNotice(activity: Activity, completion: Consumer<MRGSPrivacyException?>) {
        owner.showCmpConsent(activity, completion)
    }

    override fun showPreferences(
        activity: Activity,
        completion: Consumer<MRGSPrivacyException?>
    ) {
        // Preferences go through showCmpPrivacyOptions, while the notice goes through showCmpConsent.
        owner.showCmpPrivacyOptions(activity, completion)
    }
}

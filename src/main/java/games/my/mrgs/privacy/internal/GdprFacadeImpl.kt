/*
 * Serves the GDPR part of the privacy API. The accepted agreement is read from MRGSGDPR using the
 * owner's context, and is null while the owner has no context. Document display is answered at
 * once with a NOT_SUPPORTED error for every kind.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.privacy.MRGSPrivacyDocumentKind
import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyGdprFacade
import games.my.mrgs.privacy.MRGSPrivacyStep
import games.my.mrgs.utils.optional.Consumer

// GDPR facade backed by MRGSGDPR, using the owner's context.
internal class GdprFacadeImpl(
    val owner: PrivacyImpl,
) : MRGSPrivacyGdprFacade() {

    override fun getAcceptedAgreement(): MRGSGDPRAcceptedAgreement? =
        owner.context?.let { context ->
            MRGSGDPR.getInstance().getAcceptedAgreement(context)
        }

    override fun showDocument(
        kind: MRGSPrivacyDocumentKind,
        completion: Consumer<MRGSPrivacyException>,
    ) {
        // The completion is called synchronously, before showDocument returns, and the requested
        // kind is ignored.
        completion.accept(
            PrivacyExceptionImpl(
                errorCode = MRGSPrivacyErrorCode.NOT_SUPPORTED,
                message = "Opening privacy documents is not supported yet on Android",
                step = MRGSPrivacyStep.GDPR,
            )
        )
    }
}

/*
 * GDPR access: the agreement the user accepted, which may be null, and a way to show one of the
 * privacy documents, reporting through an exception consumer.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement;
import games.my.mrgs.utils.optional.Consumer;

@Keep
public abstract class MRGSPrivacyGdprFacade {

    @Nullable
    public abstract MRGSGDPRAcceptedAgreement getAcceptedAgreement();

    public abstract void showDocument(
        @NonNull MRGSPrivacyDocumentKind kind,
        @NonNull Consumer<MRGSPrivacyException> callback
    );

}

/*
 * Documents that MRGSPrivacyGdprFacade.showDocument can be asked to display.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyDocumentKind {

    USER_AGREEMENT,

    PRIVACY_POLICY,

    TERMS_OF_SERVICE

}

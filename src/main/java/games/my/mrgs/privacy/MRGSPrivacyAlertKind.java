/*
 * Kinds of privacy alert; each name matches an MRGSPrivacyErrorCode constant.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyAlertKind {
    CONFIG_UNAVAILABLE,
    STEP_FAILED
}

/*
 * Outcome categories of the privacy flow: completed, declined, restricted or failed.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyResultKind {
    COMPLETED,
    DECLINED,
    RESTRICTED,
    FAILED
}

/*
 * Privacy error categories, each mapped to a fixed integer code; all but UNKNOWN (0) are negative,
 * from -400 to -405.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyErrorCode {
    UNKNOWN(0),
    NOT_CONFIGURED(-400),
    INVALID_CONFIGURATION(-401),
    CONFIG_UNAVAILABLE(-402),
    STEP_FAILED(-403),
    NOT_SUPPORTED(-404),
    ABORTED_BY_USER(-405);

    public final int code;

    MRGSPrivacyErrorCode(int code) {
        this.code = code;
    }
}

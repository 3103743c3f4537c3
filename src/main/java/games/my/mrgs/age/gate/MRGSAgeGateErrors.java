/*
 * Age gate error kinds, each with a fixed code from 1 to 4 and a message. These become the code
 * and message of the MRGSError that callers receive, e.g. NOT_SUPPORTED_PLATFORM gives code 2.
 */
package games.my.mrgs.age.gate;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** Errors of the age gate itself (domain MRGSError.MRGS_DOMAIN). */
@Keep
public enum MRGSAgeGateErrors {
    SKIPPED(1, "The age request was skipped"),
    NOT_SUPPORTED_PLATFORM(2, "The age request is not supported on this platform"),
    INVALID_PARAMS(3, "The age gate is not set up"),
    TIMEOUT_ERROR(4, "The age request timed out");

    /**
     * Callers may depend on these codes, so changing one changes what they see.
     */
    private final int code;
    private final String message;

    MRGSAgeGateErrors(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}

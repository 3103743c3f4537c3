/*
 * An immutable error value. The two-argument constructor fills in the SDK's own domain, and
 * toString prints the domain, code and text.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An error the SDK hands to callbacks: a domain, a code and a text. */
public class MRGSError {
    public static final String MRGS_DOMAIN = "games.my.mrgs";

    private final String domain;
    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, @Nullable String errorText) {
        this(MRGS_DOMAIN, errorCode, errorText);
    }

    public MRGSError(@NonNull String domain, int errorCode, @Nullable String errorText) {
        this.domain = domain;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    @NonNull
    public String getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorText() {
        return errorText;
    }

    @NonNull
    @Override
    public String toString() {
        // A null text prints as "null", as in MRGSError{domain=games.my.mrgs, code=5, text=null}.
        return "MRGSError{domain=" + domain + ", code=" + errorCode + ", text=" + errorText + "}";
    }
}

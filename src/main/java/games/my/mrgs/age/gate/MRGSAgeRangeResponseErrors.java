package games.my.mrgs.age.gate;

import androidx.annotation.Keep;

/** Errors the store's age service answers with; the codes are the service's own error codes. */
@Keep
public enum MRGSAgeRangeResponseErrors {
    API_NOT_AVAILABLE(-1),
    NETWORK_ERROR(-3),
    PLAY_SERVICES_NOT_FOUND(-4),
    CANNOT_BIND_TO_SERVICE(-5),
    PLAY_STORE_VERSION_OUTDATED(-6),
    PLAY_SERVICES_VERSION_OUTDATED(-7),
    CLIENT_TRANSIENT_ERROR(-8),
    UNKNOWN(-100);

    private final int code;

    MRGSAgeRangeResponseErrors(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

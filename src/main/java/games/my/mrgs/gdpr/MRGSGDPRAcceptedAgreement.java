/*
 * Immutable record of an accepted agreement: its version, the acceptance time and the advertising
 * flag. The agreement module builds it from the JSON it stored when the player pressed Accept.
 */
package games.my.mrgs.gdpr;

import androidx.annotation.Keep;

/** The agreement version the player accepted, when, and whether with advertising. */
@Keep
public final class MRGSGDPRAcceptedAgreement {
    private final int version;
    private final long date;
    private final boolean advertisingAccepted;

    public MRGSGDPRAcceptedAgreement(int version, long date, boolean advertisingAccepted) {
        this.version = version;
        this.date = date;
        this.advertisingAccepted = advertisingAccepted;
    }

    public int getVersion() {
        return version;
    }

    /** Unix seconds. */
    public long getDate() {
        return date;
    }

    public boolean isAdvertisingAccepted() {
        return advertisingAccepted;
    }
}

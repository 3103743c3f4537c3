/*
 * Immutable GDPR result holding whether it applies, the accepted agreement version, the acceptance
 * time value and the advertising flag. All four are primitives, so none can be null.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStatus;

public final class GdprStatus implements MRGSPrivacyStatus.Gdpr {

    public final boolean applicable;
    public final int acceptedVersion;
    public final long acceptedAt;
    public final boolean withAdvertising;

    /**
     * Values are stored unchecked, so a zero version or time is kept as given.
     */
    public GdprStatus(boolean applicable, int acceptedVersion, long acceptedAt, boolean withAdvertising) {
        this.applicable = applicable;
        this.acceptedVersion = acceptedVersion;
        this.acceptedAt = acceptedAt;
        this.withAdvertising = withAdvertising;
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public int getAcceptedVersion() {
        return acceptedVersion;
    }

    @Override
    public long getAcceptedAt() {
        return acceptedAt;
    }

    @Override
    public boolean isWithAdvertising() {
        return withAdvertising;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, for example Gdpr{isApplicable=true,
        // acceptedVersion=2, acceptedAt=0, withAdvertising=false}.
        return "Gdpr{isApplicable=" + applicable + ", acceptedVersion=" + acceptedVersion
                + ", acceptedAt=" + acceptedAt + ", withAdvertising=" + withAdvertising + "}";
    }
}

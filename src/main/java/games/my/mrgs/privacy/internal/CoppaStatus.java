/*
 * Immutable COPPA result: an applicability flag and an underage flag that may be null.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStatus;

public final class CoppaStatus implements MRGSPrivacyStatus.Coppa {

    public final boolean applicable;
    public final Boolean underage;

    public CoppaStatus(boolean applicable, Boolean underage) {
        this.applicable = applicable;
        this.underage = underage;
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public Boolean isUnderage() {
        // Returns the boxed value, so callers must check for null before unboxing.
        return underage;
    }

    @Override
    public String toString() {
        // A null underage prints as unknown, for example Coppa{isApplicable=true,
        // isUnderage=unknown}.
        return "Coppa{isApplicable=" + applicable +
                ", isUnderage=" + (underage != null ? underage : "unknown") +
                '}';
    }
}

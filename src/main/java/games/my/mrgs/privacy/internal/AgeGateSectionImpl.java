/*
 * Immutable age gate config section whose getters return exactly the values passed to the
 * constructor, null included.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class AgeGateSectionImpl extends MRGSPrivacyConfig.AgeGateSection {

    public final Boolean enabled;
    public final Integer minimumAgeForAppAccess;
    public final Double requestTimeoutSeconds;

    /**
     * Arguments come in this order: enabled flag, minimum age for app access, then request timeout
     * in seconds. No value is checked, so each is stored as given.
     */
    public AgeGateSectionImpl(final Boolean enabled, final Integer minimumAgeForAppAccess, final Double requestTimeoutSeconds) {
        this.enabled = enabled;
        this.minimumAgeForAppAccess = minimumAgeForAppAccess;
        this.requestTimeoutSeconds = requestTimeoutSeconds;
    }

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    @Override
    public Integer getMinimumAgeForAppAccess() {
        return minimumAgeForAppAccess;
    }

    @Override
    public Double getRequestTimeoutSeconds() {
        return requestTimeoutSeconds;
    }
}

/*
 * Mutable builder for the age gate config section: each setter stores its value in a public field
 * and returns this, so calls can be chained.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class AgeGateSectionBuilderImpl extends MRGSPrivacyConfig.AgeGateSection.Builder {

    /**
     * All three fields are boxed and stay null until their setter runs, and a setter also accepts
     * null.
     */
    public Boolean enabled;
    public Integer minimumAgeForAppAccess;
    public Double requestTimeoutSeconds;

    @Override
    public MRGSPrivacyConfig.AgeGateSection.Builder setEnabled(final Boolean value) {
        this.enabled = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.AgeGateSection.Builder setMinimumAgeForAppAccess(final Integer value) {
        this.minimumAgeForAppAccess = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.AgeGateSection.Builder setRequestTimeoutSeconds(final Double value) {
        this.requestTimeoutSeconds = value;
        return this;
    }
}

/*
 * Builder for the UMP config section that stores the tagForUnderAgeOfConsent value, null until
 * set, and returns this for chaining.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class UmpSectionBuilderImpl extends MRGSPrivacyConfig.UmpSection.Builder {

    public Boolean tagForUnderAgeOfConsent;

    @Override
    public MRGSPrivacyConfig.UmpSection.Builder setTagForUnderAgeOfConsent(final Boolean value) {
        this.tagForUnderAgeOfConsent = value;
        return this;
    }
}

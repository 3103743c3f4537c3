/*
 * Immutable UMP config section that returns the tagForUnderAgeOfConsent value passed to the
 * constructor, with null kept as given.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class UmpSectionImpl extends MRGSPrivacyConfig.UmpSection {

    public final Boolean tagForUnderAgeOfConsent;

    public UmpSectionImpl (final Boolean value) {
        this.tagForUnderAgeOfConsent = value;
    }

    @Override
    public Boolean getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }
}

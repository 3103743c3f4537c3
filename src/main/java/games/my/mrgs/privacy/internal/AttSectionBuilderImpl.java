/*
 * Builder for the ATT config section that stores the enabled flag, null until set, and returns
 * this for chaining.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class AttSectionBuilderImpl extends MRGSPrivacyConfig.AttSection.Builder {

    public Boolean enabled;

    @Override
    public MRGSPrivacyConfig.AttSection.Builder setEnabled(final Boolean value) {
        this.enabled = value;
        return this;
    }
}

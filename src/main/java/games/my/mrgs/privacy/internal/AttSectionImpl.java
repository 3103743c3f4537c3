/*
 * Immutable ATT config section that returns the enabled flag given to the constructor, which may
 * be null.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class AttSectionImpl extends MRGSPrivacyConfig.AttSection {

    public final Boolean enabled;

    public AttSectionImpl(final Boolean value) {
        this.enabled = value;
    }

    @Override
    public Boolean isEnabled() {
        return this.enabled;
    }
}

/*
 * Builder for the DidomiSection config: each setter stores one string in a public field, null
 * until set, and returns this so calls chain.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class DidomiSectionBuilderImpl extends MRGSPrivacyConfig.DidomiSection.Builder {

    /**
     * Values are stored as given, and no setter checks for null or empty strings.
     */
    public String apiKey;
    public String localConfigurationFile;
    public String noticeId;

    @Override
    public MRGSPrivacyConfig.DidomiSection.Builder setApiKey(final String value) {
        this.apiKey = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.DidomiSection.Builder setLocalConfigurationFile(final String value) {
        this.localConfigurationFile = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.DidomiSection.Builder setNoticeId(final String value) {
        this.noticeId = value;
        return this;
    }
}

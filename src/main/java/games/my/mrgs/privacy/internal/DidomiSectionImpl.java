/*
 * Immutable DidomiSection config that returns the three strings given at construction.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class DidomiSectionImpl extends MRGSPrivacyConfig.DidomiSection {

    public final String apiKey;
    public final String localConfigurationFile;
    public final String noticeId;

    /**
     * Parameter order is apiKey, noticeId, localConfigurationFile, which differs from the field
     * order, so swapping the last two at a call site would mix them up without any error.
     */
    public DidomiSectionImpl(final String apiKey, final String noticeId, final String localConfigurationFile) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
        this.localConfigurationFile = localConfigurationFile;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getLocalConfigurationFile() {
        return localConfigurationFile;
    }

    @Override
    public String getNoticeId() {
        return noticeId;
    }
}

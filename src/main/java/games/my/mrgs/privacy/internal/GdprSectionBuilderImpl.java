/*
 * Mutable builder for the GDPR config section. Setters store flags, agreement file names and a
 * background colour in public fields and return this for chaining. Unset fields stay null, and
 * each colour setter overwrites whatever colour the other one stored.
 */
package games.my.mrgs.privacy.internal;

import android.graphics.Color;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class GdprSectionBuilderImpl extends MRGSPrivacyConfig.GdprSection.Builder {

    public Boolean enabled;
    public Boolean withAdvertising;
    public Integer backgroundColor;
    public String initialAgreementFile;
    public String agreementUpdateFile;
    public String publisherUpdateFile;
    public String pipaInitialAgreementFile;
    public Boolean euOnly;

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setEnabled(final Boolean value) {
        this.enabled = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setWithAdvertising(final Boolean value) {
        this.withAdvertising = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setBackgroundColor(int r, int g, int b) {
        // Color.rgb makes a fully opaque colour, so this overload always sets alpha to 255.
        backgroundColor = Color.rgb(r, g, b);
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setBackgroundColor(float r, float g, float b, float a) {
        // Each component is scaled to 0..255 and rounded by adding 0.5 before truncation: r=0.5
        // gives 128.0, which becomes 128, and r=1.0 gives 255.5, which truncates to 255. For
        // components in 0..1 each channel stays in 0..255, so the shifts keep the channels in
        // separate bytes, and alpha 1.0 sets the top bit, giving a negative int.
        int red = (int)(0.5f + 255f * r);
        int green = (int)(0.5f + 255f * g);
        int blue = (int)(0.5f + 255f * b);
        int alpha = (int)(0.5f + 255f * a);

        // Packed as ARGB.
        backgroundColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setInitialAgreementFile(final String value) {
        this.initialAgreementFile = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setPipaInitialAgreementFile(final String value) {
        this.pipaInitialAgreementFile = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setAgreementUpdateFile(final String value) {
        this.agreementUpdateFile = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setPublisherUpdateFile(final String value) {
        this.publisherUpdateFile = value;
        return this;
    }

    @Override
    public MRGSPrivacyConfig.GdprSection.Builder setEuOnly(final Boolean value) {
        this.euOnly = value;
        return this;
    }
}

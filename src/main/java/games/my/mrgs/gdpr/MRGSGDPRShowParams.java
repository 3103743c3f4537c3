/*
 * Mutable settings the agreement dialog reads: the advertising flag, an optional background colour
 * packed as an ARGB int, and asset file names. agreementFile chooses among those names from the
 * player's laws and acceptance history. The fields are package-private and written through
 * setters. automaticCOPPAFlowEnabled starts as true.
 */
package games.my.mrgs.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/** What the agreement screen shows: the agreement files (app assets), its colour and language. */
@Keep
public final class MRGSGDPRShowParams {
    boolean automaticCOPPAFlowEnabled = true;
    boolean withAdvertising;
    @Nullable Integer backgroundColor;
    @Nullable String initialAgreementFile;
    @Nullable String updateAgreementFile;
    @Nullable String publisherUpdateFile;
    @Nullable String pipaInitialAgreementFile;
    @Nullable MRGSGDPRLocalization localization;

    public void setAutomaticCOPPAFlowEnabled(boolean enabled) {
        automaticCOPPAFlowEnabled = enabled;
    }

    public void withAdvertising(boolean withAdvertising) {
        this.withAdvertising = withAdvertising;
    }

    /** Components in 0..1. */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        // Each component is scaled to 0..255 and packed as ARGB. For example, (1, 0.5, 0, 1) gives
        // alpha 255, red 255, green round(127.5) = 128 and blue 0, so 0xFFFF8000.
        backgroundColor = (Math.round(alpha * 255) << 24) | (Math.round(red * 255) << 16)
                | (Math.round(green * 255) << 8) | Math.round(blue * 255);
    }

    public void setInitialAgreementFile(@Nullable String file) {
        initialAgreementFile = file;
    }

    public void setUpdateAgreementFile(@Nullable String file) {
        updateAgreementFile = file;
    }

    public void setPublisherUpdateFile(@Nullable String file) {
        publisherUpdateFile = file;
    }

    public void setPipaInitialAgreementFile(@Nullable String file) {
        pipaInitialAgreementFile = file;
    }

    public void setLocalization(@Nullable MRGSGDPRLocalization localization) {
        this.localization = localization;
    }

    public boolean isWithAdvertising() {
        return withAdvertising;
    }

    @Nullable
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    /** The file to show: PIPA's for PIPA players, the update for a player who accepted an older version. */
    @Nullable
    public String agreementFile(boolean underPipa, boolean acceptedBefore) {
        // The PIPA file wins only when set; otherwise a PIPA player falls through to the same
        // choice as others.
        if (underPipa && pipaInitialAgreementFile != null) return pipaInitialAgreementFile;
        // The update file is preferred over the publisher update file. If both are null the result
        // is null, and the agreement module then shows its built-in text.
        if (acceptedBefore) return updateAgreementFile != null ? updateAgreementFile : publisherUpdateFile;
        return initialAgreementFile;
    }
}

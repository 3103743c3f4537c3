package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/** A module's integration report, collected by MRGSIntegrationCheck. */
public abstract class DiagnosticInfo {
    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public String getRecommendations() {
        return "";
    }
}

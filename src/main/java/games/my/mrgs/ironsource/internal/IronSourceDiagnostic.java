/*
 * Holds three flags that start false and can only be set to true, and renders them as the text
 * report for the integration check. IronSourceImpl fetches the instance through
 * MRGSIntegrationCheck.getDiagnosticInfo and sets the flags when an impression with revenue
 * arrives, when a loaded ad is tracked, and when a config enables segments.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class IronSourceDiagnostic extends DiagnosticInfo {

    private final static String TAG = "MRGSIronSource";

    private boolean isImpressionReceived = false;
    private boolean isLoadedAdReceived = false;
    private boolean isSegmentsReportingEnabled = false;

    private IronSourceDiagnostic() {
    }

    @Override
    public @NonNull
    String getIntegrationResult() {
        // isEnabled is reported as true unconditionally; only the other three lines reflect state.
        return TAG + "{\n" +
                "\tisEnabled: true\n" +
                "\tisImpressionReceived: " + isImpressionReceived + "\n" +
                "\tisLoadedAdReceived: " + isLoadedAdReceived + "\n" +
                "\tisSegmentsReportingEnabled: " + isSegmentsReportingEnabled + "\n" +
                "}";
    }

    public void impressionReceived() {
        isImpressionReceived = true;
    }

    public void loadedAdReceived() {
        isLoadedAdReceived = true;
    }

    public void segmentsReportingEnabled() {
        isSegmentsReportingEnabled = true;
    }
}

/*
 * Records whether the advertising load and show entry points were ever called, and turns those two
 * flags into a diagnostic report and advice text for the integration check. MRGSAdvertImpl sets
 * the flags through loadContent and showContent. The report getters only read the flags, and
 * nothing sets them back to false.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.integration.DiagnosticInfo;

final class AdsDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSAdvertising";

    private boolean isLoadContentCalled;
    private boolean isShowContentCalled;

    private AdsDiagnostic() {
        super();
    }

    @SuppressWarnings("WeakerAccess")
    public void loadContent() {
        this.isLoadContentCalled = true;
    }

    @SuppressWarnings("WeakerAccess")
    public void showContent() {
        this.isShowContentCalled = true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        final StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("{\n");
        // isEnabled is written as a literal true; nothing in this class tracks it.
        builder.append("\tisEnabled: ").append(true).append('\n');
        builder.append("\tisLoadContentCalled: ").append(isLoadContentCalled).append('\n');
        builder.append("\tisShowContentCalled: ").append(isShowContentCalled).append('\n');
        builder.append("}");
        return builder.toString();
    }

    @NonNull
    @Override
    public String getRecommendations() {
        final StringBuilder result = new StringBuilder();
        // Advice is given only when exactly one flag is set; when both or neither are set, the
        // result is an empty string.
        if (isShowContentCalled && !isLoadContentCalled) {
            result.append("Only show advertising method call detected. ")
                    .append("You should call load advertising method before show advertising method.")
                    .append('\n');
        }
        if (isLoadContentCalled && !isShowContentCalled) {
            result.append("Only load advertising method call was detected. ")
                    .append("You should call show method to display mrgs advertising.")
                    .append('\n');
        }
        return result.toString();
    }
}

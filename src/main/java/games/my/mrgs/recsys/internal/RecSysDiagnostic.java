/*
 * Reports a fixed integration result for the recommendations module, always stating it is enabled.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class RecSysDiagnostic extends DiagnosticInfo {
  private static final String TAG = "MRGSRecSys";

  @NonNull
  @Override
  public String getIntegrationResult() {
    // Produces MRGSRecSys{, a tab-indented isEnabled: true line, then }.
    return TAG + '{' + "\n"
        + "\t" + "isEnabled" + ": " + "true" + "\n"
        + '}';
  }
}

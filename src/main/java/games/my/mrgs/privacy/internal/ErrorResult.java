package games.my.mrgs.privacy.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/**
 * Carries an error, so unlike the other results it needs a new instance each time.
 */
public final class ErrorResult extends ReportBase {
  @NonNull
  public final MRGSError error;
  /**
   * The error is marked non-null, but it is stored without any check.
   */
  public ErrorResult(@NonNull MRGSError error) {
    this.error = error;
  }
}

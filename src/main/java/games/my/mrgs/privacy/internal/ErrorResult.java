package games.my.mrgs.privacy.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/**
 * Carries an error, so unlike the other results it needs a new instance each time.
 */
public final class ErrorResult extends ReportBase {
  @Nullable
  public final MRGSError error;
  /**
   * The error may be null when a step failed without an MRGSError.
   */
  public ErrorResult(@Nullable MRGSError error) {
    this.error = error;
  }
}

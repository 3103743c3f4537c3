/*
 * Holds one fixed set of COPPA section values: the constructor stores its six arguments in final
 * fields and each getter returns its field as is. Any value may be null, including both flags,
 * which are boxed Booleans, so callers must handle null as well as true and false.
 */
package games.my.mrgs.privacy.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class CoppaSectionImpl extends MRGSPrivacyConfig.CoppaSection {
  public final Boolean enabled;
  public final Boolean restrictEnabled;
  public final String birthdayFile;
  public final String emailFile;
  public final String checkFile;
  public final String restrictFile;

  /**
   * Order is enabled, restrictEnabled, then birthday, email, check and restrict files; same-typed
   * arguments swap without a compile error.
   */
  public CoppaSectionImpl(
      Boolean enabled,
      Boolean restrictEnabled,
      String birthdayFile,
      String emailFile,
      String checkFile,
      String restrictFile) {
    this.enabled = enabled;
    this.restrictEnabled = restrictEnabled;
    this.birthdayFile = birthdayFile;
    this.emailFile = emailFile;
    this.checkFile = checkFile;
    this.restrictFile = restrictFile;
  }

  @Nullable
  @Override
  public final String getBirthdayFile() {
    return birthdayFile;
  }

  @Nullable
  @Override
  public final String getCheckFile() {
    return checkFile;
  }

  @Nullable
  @Override
  public final String getEmailFile() {
    return emailFile;
  }

  @Nullable
  @Override
  public final String getRestrictFile() {
    return restrictFile;
  }

  /**
   * Returns the boxed flag unchanged, so unboxing a null result directly throws
   * NullPointerException.
   */
  @Nullable
  @Override
  public final Boolean isEnabled() {
    return enabled;
  }

  @Nullable
  @Override
  public final Boolean isRestrictEnabled() {
    return restrictEnabled;
  }
}

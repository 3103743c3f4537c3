/*
 * Collects COPPA section settings through chained setters: each setter stores its argument
 * unchanged, with no null or format checks, and returns this builder, so calls can come in any
 * order. The values live in public mutable fields, so a later call to the same setter overwrites
 * an earlier one.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyConfig;

public final class CoppaSectionBuilder extends MRGSPrivacyConfig.CoppaSection.Builder {
  /**
   * Boxed, so it stays null until setEnabled is called.
   */
  public Boolean enabled;
  public Boolean restrictEnabled;
  /**
   * Stays null until its setter runs; an empty string is kept as given.
   */
  public String birthdayFile;
  public String emailFile;
  public String checkFile;
  public String restrictFile;

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setBirthdayFile(String birthdayFile) {
    this.birthdayFile = birthdayFile;
    return this;
  }

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setCheckFile(String checkFile) {
    this.checkFile = checkFile;
    return this;
  }

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setEmailFile(String emailFile) {
    this.emailFile = emailFile;
    return this;
  }

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setEnabled(Boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setRestrictEnabled(Boolean restrictEnabled) {
    this.restrictEnabled = restrictEnabled;
    return this;
  }

  @Override
  public final MRGSPrivacyConfig.CoppaSection.Builder setRestrictFile(String restrictFile) {
    this.restrictFile = restrictFile;
    return this;
  }
}

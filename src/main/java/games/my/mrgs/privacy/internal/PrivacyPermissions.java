/*
 * Holds a fixed snapshot of privacy permissions: the constructor stores eight values in final
 * fields and each interface getter returns its field unchanged. The four consent answers are boxed
 * Booleans where null means unknown, as toString prints it, while the other four flags are
 * primitive booleans that always hold true or false. toString renders every field in a fixed
 * order.
 */
package games.my.mrgs.privacy.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.privacy.MRGSPrivacyStatus;

public final class PrivacyPermissions implements MRGSPrivacyStatus.Permissions {
  /**
   * Null means no answer is known; toString prints it as unknown.
   */
  @Nullable
  public final Boolean canShowAds;
  @Nullable
  public final Boolean canShowPersonalizedAds;
  @Nullable
  public final Boolean canCollectAnalytics;
  @Nullable
  public final Boolean canShareDataWithThirdParties;
  /**
   * Primitive, so unlike the four fields above it can never be unknown.
   */
  public final boolean canInitializeAdvertisingNetworks;
  public final boolean isUnderage;
  public final boolean isPersonalInformationCollectionDisabled;
  public final boolean isAccessRestricted;

  /**
   * Arguments are positional: four nullable Booleans, then four booleans; several share a type, so
   * a swapped pair compiles silently.
   */
  public PrivacyPermissions(@Nullable Boolean canShowAds, @Nullable Boolean canShowPersonalizedAds,
      @Nullable Boolean canCollectAnalytics, @Nullable Boolean canShareDataWithThirdParties,
      boolean canInitializeAdvertisingNetworks, boolean isUnderage, boolean isPersonalInformationCollectionDisabled, boolean isAccessRestricted) {
    this.canShowAds = canShowAds;
    this.canShowPersonalizedAds = canShowPersonalizedAds;
    this.canCollectAnalytics = canCollectAnalytics;
    this.canShareDataWithThirdParties = canShareDataWithThirdParties;
    this.canInitializeAdvertisingNetworks = canInitializeAdvertisingNetworks;
    this.isUnderage = isUnderage;
    this.isPersonalInformationCollectionDisabled = isPersonalInformationCollectionDisabled;
    this.isAccessRestricted = isAccessRestricted;
  }

  @Override
  public final boolean canInitializeAdvertisingNetworks() {
    return canInitializeAdvertisingNetworks;
  }

  @Nullable
  @Override
  public final Boolean getCanCollectAnalytics() {
    return canCollectAnalytics;
  }

  @Nullable
  @Override
  public final Boolean getCanShareDataWithThirdParties() {
    return canShareDataWithThirdParties;
  }

  @Nullable
  @Override
  public final Boolean getCanShowAds() {
    return canShowAds;
  }

  @Nullable
  @Override
  public final Boolean getCanShowPersonalizedAds() {
    return canShowPersonalizedAds;
  }

  @Override
  public final boolean isAccessRestricted() {
    return isAccessRestricted;
  }

  @Override
  public final boolean isPersonalInformationCollectionDisabled() {
    return isPersonalInformationCollectionDisabled;
  }

  @Override
  public final boolean isUnderage() {
    return isUnderage;
  }

  @Override
  public final String toString() {
    // Example: canShowAds null, canShowPersonalizedAds false, the rest false gives
    // Permissions{canShowAds=unknown, canShowPersonalizedAds=false, ...}.
    return "Permissions"
        + "{"
        + "canShowAds=" + (canShowAds != null ? canShowAds : "unknown")
        + ", canShowPersonalizedAds=" + (canShowPersonalizedAds != null ? canShowPersonalizedAds : "unknown")
        + ", canCollectAnalytics=" + (canCollectAnalytics != null ? canCollectAnalytics : "unknown")
        + ", canShareDataWithThirdParties=" + (canShareDataWithThirdParties != null ? canShareDataWithThirdParties : "unknown")
        + ", canInitializeAdvertisingNetworks=" + canInitializeAdvertisingNetworks
        + ", isUnderage=" + isUnderage
        + ", isPersonalInformationCollectionDisabled=" + isPersonalInformationCollectionDisabled
        + ", isAccessRestricted=" + isAccessRestricted
        + '}';
  }
}

/*
 * Built from a whole config JSON by MRGSRemoteConfig.update and passed to each listener. A section
 * that is absent or not an object leaves its getter null, so callers must check.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** One remote config: the sections each module reads. */
public final class MRGSConfig {
    private final ShowcaseConfig showcaseConfig;
    private final IronSourceConfig ironSourceConfig;
    private final boolean afValidateAndLogInAppPurchaseEnabled;

    public MRGSConfig(@NonNull JSONObject json) {
        JSONObject showcase = json.optJSONObject("showcase");
        showcaseConfig = showcase != null ? new ShowcaseConfig(showcase) : null;
        JSONObject ironSource = json.optJSONObject("ironSource");
        ironSourceConfig = ironSource != null ? new IronSourceConfig(ironSource) : null;
        // Only the value 1 enables it; absent or any other number leaves it false.
        afValidateAndLogInAppPurchaseEnabled = json.optInt("afValidateAndLogInAppPurchase", 0) == 1;
    }

    @Nullable
    public ShowcaseConfig getShowcaseConfig() {
        return showcaseConfig;
    }

    @Nullable
    public IronSourceConfig getIronSourceConfig() {
        return ironSourceConfig;
    }

    public boolean isAfValidateAndLogInAppPurchaseEnabled() {
        return afValidateAndLogInAppPurchaseEnabled;
    }
}

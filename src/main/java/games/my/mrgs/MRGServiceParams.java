/*
 * Holds the SDK's start parameters. The app id, secret and store platform are set once through the
 * init factory and cannot change. The push options (deferred push start, small and large icon) are
 * mutable and stay false or null until their setters are called.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The SDK's start parameters (read from the settings file by MRGService.start). */
public final class MRGServiceParams {
    private final String appId;
    private final String appSecret;
    private final MRGSPlatform platform;
    private boolean deferredPushStart;
    private String pushIcon;
    private String pushIconLarge;

    private MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    @NonNull
    public static MRGServiceParams init(@NonNull String appId, @NonNull String appSecret, @NonNull MRGSPlatform platform) {
        // The values are stored as given; the @NonNull marks are annotations only, and nothing
        // here checks them.
        return new MRGServiceParams(appId, appSecret, platform);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    @NonNull
    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isDeferredPushStart() {
        return deferredPushStart;
    }

    public void setDeferredPushStart(boolean deferredPushStart) {
        this.deferredPushStart = deferredPushStart;
    }

    /**
     * Null until setPushIcon is called; the setter also accepts null again.
     */
    @Nullable
    public String getPushIcon() {
        return pushIcon;
    }

    public void setPushIcon(String pushIcon) {
        this.pushIcon = pushIcon;
    }

    @Nullable
    public String getPushIconLarge() {
        return pushIconLarge;
    }

    public void setPushIconLarge(String pushIconLarge) {
        this.pushIconLarge = pushIconLarge;
    }
}

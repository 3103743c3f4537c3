/*
 * Holds a push token together with the name of the platform that issued it. Both values are set
 * once in the constructor and returned unchanged by the getters.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

/**
 * A push token and the platform ("google", "huawei") that issued it.
 */
public final class PushTokenInfo {
    @NonNull
    private final String platform;
    @NonNull
    private final String token;

    public PushTokenInfo(@NonNull String platform, @NonNull String token) {
        this.platform = platform;
        this.token = token;
    }

    @NonNull
    public String getPlatform() {
        return platform;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    @Override
    public String toString() {
        // The token is printed in full, so any log line built from toString carries the whole
        // token.
        return "PushTokenInfo{platform='" + platform + "', token='" + token + "'}";
    }
}

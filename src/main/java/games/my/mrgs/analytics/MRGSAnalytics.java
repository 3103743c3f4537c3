/*
 * Public entry point for analytics. getInstance returns the MRGSAnalyticsImpl singleton's field,
 * and that object's sendEvent does the actual forwarding.
 */
package games.my.mrgs.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.analytics.internal.MRGSAnalyticsImpl;

import java.util.Map;

/** Analytics events of the SDK, sent to AppsFlyer. */
public abstract class MRGSAnalytics {
    @NonNull
    public static MRGSAnalytics getInstance() {
        return MRGSAnalyticsImpl.INSTANCE;
    }

    public abstract void sendEvent(@NonNull String eventName, @Nullable Map<String, Object> params);
}

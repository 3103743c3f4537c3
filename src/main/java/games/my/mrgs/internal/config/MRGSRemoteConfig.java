package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** The remote config the server sends in the application-run answer ("config" object). */
public final class MRGSRemoteConfig {
    public interface OnUpdateConfigListener {
        void onConfigUpdated(@NonNull MRGSConfig config);
    }

    private static final MRGSRemoteConfig INSTANCE = new MRGSRemoteConfig();
    private final List<OnUpdateConfigListener> listeners = new CopyOnWriteArrayList<>();
    private volatile MRGSConfig latestConfig;

    @NonNull
    public static MRGSRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The last config received, or null before the first. */
    @Nullable
    public MRGSConfig getLatestConfig() {
        return latestConfig;
    }

    public void addListener(@NonNull OnUpdateConfigListener listener) {
        listeners.add(listener);
    }

    /** Takes a new config from the server and tells every listener. */
    public void update(@NonNull JSONObject json) {
        MRGSConfig config = new MRGSConfig(json);
        latestConfig = config;
        for (OnUpdateConfigListener l : listeners) {
            try {
                l.onConfigUpdated(config);
            } catch (RuntimeException e) {
                MRGSLog.error("MRGSRemoteConfig listener failed", e);
            }
        }
    }
}

/*
 * Public entry point of the age gate. getInstance creates one gate per platform on first use and
 * returns that same instance on every later call. ANDROID gets GoogleAgeGate; every other platform
 * gets Unsupported, whose setUp does nothing and whose age requests always fail.
 */
package games.my.mrgs.age.gate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.age.gate.internal.AgeGateProvider;
import games.my.mrgs.age.gate.internal.GoogleAgeGate;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Asks the store for the player's age range. One instance per platform; only the Google Play
 * platform has an age signal, the others answer NOT_SUPPORTED_PLATFORM.
 */
@Keep
public abstract class MRGSAgeGate {
    /**
     * Access is serialized by the synchronized getInstance, since EnumMap itself has no locking.
     */
    private static final Map<MRGSPlatform, MRGSAgeGate> INSTANCES = new EnumMap<>(MRGSPlatform.class);

    @NonNull
    public static synchronized MRGSAgeGate getInstance(@NonNull MRGSPlatform platform) {
        MRGSAgeGate gate = INSTANCES.get(platform);
        if (gate == null) {
            // The gate is chosen from the platform only once; after that the cached instance is
            // returned.
            gate = platform == MRGSPlatform.ANDROID ? new GoogleAgeGate() : new Unsupported();
            INSTANCES.put(platform, gate);
        }
        return gate;
    }

    @NonNull
    public abstract MRGSAgeGateConfig getConfig();

    public abstract void setUp(@NonNull Context context, @NonNull String projectId, @NonNull String projectSecret);

    /** The answer or the error arrives on the main thread. */
    public abstract void requestAgeRange(@NonNull Context context,
                                         @NonNull BiConsumer<MRGSAgeRangeResponse, MRGSError> callback);

    private static final class Unsupported extends MRGSAgeGate {
        @NonNull
        @Override
        public MRGSAgeGateConfig getConfig() {
            // Returns the same config object the shared provider holds, so timeout changes made
            // through any gate are seen everywhere.
            return AgeGateProvider.INSTANCE.getConfig();
        }

        @Override
        public void setUp(@NonNull Context context, @NonNull String projectId, @NonNull String projectSecret) {
        }

        @Override
        public void requestAgeRange(@NonNull Context context,
                                    @NonNull BiConsumer<MRGSAgeRangeResponse, MRGSError> callback) {
            MRGSAgeGateErrors e = MRGSAgeGateErrors.NOT_SUPPORTED_PLATFORM;
            // Posted instead of called directly so the callback arrives on the main thread and
            // never inside requestAgeRange itself, e.g. the caller receives (null, error code 2).
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(null, new MRGSError(e.getCode(), e.getMessage())));
        }
    }
}

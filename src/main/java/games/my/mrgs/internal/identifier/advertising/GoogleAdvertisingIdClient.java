/*
 * Reads the Google advertising id through Play services and caches the last result. isAvailable
 * only checks that the library's class is linked into the app. getInfo does the blocking fetch and
 * stores its id and limit flag. getId and hasId then answer from that cache, and before the first
 * successful getInfo there is no id.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.internal.identifier.IdClient;

/** The Google advertising id, read with Play services' AdvertisingIdClient. */
public final class GoogleAdvertisingIdClient implements IdClient {
    private static final GoogleAdvertisingIdClient INSTANCE = new GoogleAdvertisingIdClient();
    /**
     * Volatile so a result stored by getInfo on a background thread is seen by getId on other
     * threads.
     */
    private volatile Info cached;

    private GoogleAdvertisingIdClient() {
    }

    @NonNull
    public static IdClient getClient() {
        return INSTANCE;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        try {
            // Catching Throwable also covers linkage errors; this shows only that the class is
            // present, not that the device has Play services.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Nullable
    @Override
    public String getId() {
        Info info = cached;
        return info != null ? info.getId() : null;
    }

    @Override
    public boolean hasId() {
        // A zeroed id still counts as present here, since INVALID_IDS is not consulted.
        return getId() != null;
    }

    @NonNull
    @Override
    public Info getInfo(@NonNull Context context) throws Exception {
        // Blocks on Play services and must not run on the main thread. Its exceptions go to the
        // caller and leave the cache as it was.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        final String id = info.getId();
        final boolean limited = info.isLimitAdTrackingEnabled();
        Info result = new Info() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public boolean isLimitAdTrackingEnabled() {
                return limited;
            }
        };
        cached = result;
        return result;
    }
}

package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.identifier.IdClient;

/**
 * Google's app set id. Its library is not part of this build, so the source is
 * unavailable: no id, getInfo fails and the callers go on to the next source.
 */
public final class GoogleVendorIdClient implements IdClient {
    private static final GoogleVendorIdClient INSTANCE = new GoogleVendorIdClient();

    private GoogleVendorIdClient() {
    }

    @NonNull
    public static IdClient getClient() {
        return INSTANCE;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return false;
    }

    @Nullable
    @Override
    public String getId() {
        return null;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    @NonNull
    @Override
    public Info getInfo(@NonNull Context context) throws Exception {
        throw new UnsupportedOperationException("GoogleVendorIdClient: library not available");
    }
}

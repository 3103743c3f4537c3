package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.identifier.IdClient;

/**
 * Huawei's OAID (HMS ads identifier). Its library is not part of this build, so the source is
 * unavailable: no id, getInfo fails and the callers go on to the next source.
 */
public final class HuaweiAdvertisingIdClient implements IdClient {
    private static final HuaweiAdvertisingIdClient INSTANCE = new HuaweiAdvertisingIdClient();

    private HuaweiAdvertisingIdClient() {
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
        throw new UnsupportedOperationException("HuaweiAdvertisingIdClient: library not available");
    }
}

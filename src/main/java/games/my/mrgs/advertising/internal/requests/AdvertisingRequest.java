/*
 * An immutable holder for a request's path, body, answer handler and extra map, which it hands to
 * the SDK's transfer manager through the Request getters.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * A request of the ads and showcase for the SDK's send buffer.
 */
public class AdvertisingRequest implements MRGSTransferManager.Request {
    @NonNull
    private final String path;
    @NonNull
    private final MRGSMap body;
    @Nullable
    private final MRGSTransferManager.MRGSTransferManagerDelegate delegate;
    @Nullable
    private final MRGSMap extra;

    public AdvertisingRequest(@NonNull String path, @NonNull MRGSMap body,
                              @Nullable MRGSTransferManager.MRGSTransferManagerDelegate delegate, @Nullable MRGSMap extra) {
        this.path = path;
        // The body map is stored as given, not copied, so later changes to it are visible in the
        // request.
        this.body = body;
        this.delegate = delegate;
        this.extra = extra;
    }

    @NonNull
    @Override
    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public MRGSMap getBody() {
        return body;
    }

    @Nullable
    @Override
    public MRGSTransferManager.MRGSTransferManagerDelegate getDelegate() {
        return delegate;
    }

    @Nullable
    @Override
    public MRGSMap getExtra() {
        return extra;
    }
}

/*
 * Forwards vendor-id calls through one shared IdClient to a delegate chosen when init runs. The
 * delegate is GoogleVendorIdClient for MRGSPlatform.ANDROID, HuaweiVendorIdClient for
 * MRGSPlatform.HUAWEI, and NoneIdClient for any other platform or when skipping is requested. init
 * sets the delegate and then queues a background getInfo whose result is dropped. Until then the
 * delegate is null, and the null-guarded methods answer as if no id exists.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

public class VendorIdClientWrapper implements IdClient {

    private static final String TAG = "VendorIdClientWrapper";

    /**
     * Created lazily with double-checked locking; volatile so the published object is seen fully
     * built by other threads.
     */
    private static volatile VendorIdClientWrapper instance = null;

    @Nullable
    private volatile IdClient vendorIdClient = null;

    VendorIdClientWrapper() {
    }

    /**
     * Package-visible so a delegate can be injected without init or platform selection.
     */
    VendorIdClientWrapper(@Nullable IdClient client) {
        vendorIdClient = client;
    }

    @NonNull
    public static IdClient getClient() {
        if (instance == null) {
            synchronized (VendorIdClientWrapper.class) {
                if (instance == null) instance = new VendorIdClientWrapper();
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        // Any assigned delegate counts, NoneIdClient included; OpenUDID requires this before
        // querying the vendor id.
        return ((VendorIdClientWrapper) getClient()).vendorIdClient != null;
    }

    public static void init(@NonNull final MRGSPlatform platform, boolean shouldSkip) {
        MRGSLog.function();
        final VendorIdClientWrapper wrapper = (VendorIdClientWrapper) getClient();
        // Assigned before update, so the background call sees this delegate; calling init again
        // replaces it.
        wrapper.vendorIdClient = shouldSkip ? new NoneIdClient() : createInstance(platform);
        wrapper.update();
    }

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        final IdClient client;
        if (platform == MRGSPlatform.ANDROID) {
            client = GoogleVendorIdClient.getClient();
        } else if (platform == MRGSPlatform.HUAWEI) {
            client = HuaweiVendorIdClient.getClient();
        } else {
            client = new NoneIdClient();
        }
        return client;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return vendorIdClient != null && vendorIdClient.isAvailable(context);
    }

    @Nullable
    @Override
    public String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        // Unguarded, so a call before init throws NullPointerException; update's catch of
        // Throwable absorbs that case.
        return vendorIdClient.getInfo(context);
    }

    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final Context context = MRGService.getAppContext();
                    // The Info is discarded; any failure is only logged at verbose level.
                    getInfo(context);
                } catch (Throwable e) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + e.getMessage());
                }
            }
        });
    }
}

/*
 * Exposes one shared IdClient whose calls go to an advertising-id delegate picked by platform.
 * init stores the delegate in the singleton and then starts one background getInfo call. The
 * delegate is NoneIdClient when skipping is requested or on MRGSPlatform.FACEBOOK_CLOUD,
 * HuaweiAdvertisingIdClient on MRGSPlatform.HUAWEI, and GoogleAdvertisingIdClient for any other
 * value. Before init the delegate is null, so isAvailable and hasId return false and getId returns
 * null.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

public final class AdvertisingIdClientWrapper implements IdClient {
    private static final String TAG = "AdvertisingIdClientWrapper";

    /**
     * Built lazily by getClient with double-checked locking; volatile so a reader that sees it
     * non-null also sees a fully constructed object.
     */
    private static volatile AdvertisingIdClientWrapper instance = null;

    @Nullable
    private volatile IdClient advertisingIdClient = null;

    AdvertisingIdClientWrapper() {
    }

    /**
     * Package-visible so a delegate can be injected directly, skipping init and the platform
     * choice.
     */
    AdvertisingIdClientWrapper(@Nullable IdClient client) {
        advertisingIdClient = client;
    }

    @NonNull
    public static IdClient getClient() {
        if (instance == null) {
            synchronized (AdvertisingIdClientWrapper.class) {
                if (instance == null) instance = new AdvertisingIdClientWrapper();
            }
        }
        return instance;
    }

    /**
     * True as soon as any delegate is set, a NoneIdClient included, so it does not mean an
     * advertising id exists.
     */
    public static boolean isInitialized() {
        return ((AdvertisingIdClientWrapper) getClient()).advertisingIdClient != null;
    }

    public static void init(@NonNull final MRGSPlatform platform, boolean shouldSkip) {
        MRGSLog.function();
        final AdvertisingIdClientWrapper wrapper = (AdvertisingIdClientWrapper) getClient();
        // The field is set before update runs, so the background call uses the new delegate; a
        // second init replaces the previous one.
        wrapper.advertisingIdClient = shouldSkip ? new NoneIdClient() : createInstance(platform);
        wrapper.update();
    }

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {

        IdClient client;
        if (platform == MRGSPlatform.HUAWEI) {
            client = HuaweiAdvertisingIdClient.getClient();
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            client = new NoneIdClient();
        } else {
            client = GoogleAdvertisingIdClient.getClient();
        }
        return client;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return advertisingIdClient != null && advertisingIdClient.isAvailable(context);
    }

    @Nullable
    @Override
    public String getId() {
        return advertisingIdClient != null ? advertisingIdClient.getId() : null;
    }

    @Override
    public boolean hasId() {
        return advertisingIdClient != null && advertisingIdClient.hasId();
    }

    @Override
    public IdClient.Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        // There is no null check here, so a call before init throws NullPointerException; OpenUDID
        // checks isInitialized before calling, and update catches Throwable.
        return advertisingIdClient.getInfo(context);
    }

    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final Context context = MRGService.getAppContext();
                    // The returned Info is dropped; any failure, including NoClassDefFoundError
                    // from the delegate, is only logged.
                    getInfo(context);
                } catch (Throwable e) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + e.getMessage());
                }
            }
        });
    }
}

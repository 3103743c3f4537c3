/*
 * Static helpers for device identifiers and device facts. The id getters read the advertising and
 * vendor id clients. Each is*Available pairs a platform check with the client's own availability
 * check and turns any thrown error into false. Each get*Info returns the client's info, or null
 * after logging the error. The async helpers call their consumer on a background thread.
 * getUserAgent falls back to the http.agent system property when WebView cannot supply a default
 * user agent.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.identifier.advertising.AmazonAdvertisingIdClient;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

/**
 * Device ids and facts. Gaid/Asid are Google's advertising and app set ids, Oaid/Odid Huawei's,
 * Afid Amazon's; each is read through the id client the platform uses. get*Info may block.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    @Nullable
    public static String getAdvertisingId() {
        return AdvertisingIdClientWrapper.getClient().getId();
    }

    @Nullable
    public static String getVendorId() {
        return VendorIdClientWrapper.getClient().getId();
    }

    @Nullable
    public static String getAppsFlyerId() {
        // The cast requires the service instance to be an MRGServiceImpl. Any other implementation
        // throws ClassCastException here and in isPlatform.
        return ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
    }

    /** The Google Play store country the store manager saved, if any. */
    @Nullable
    public static String getGPStoreCountryCode() {
        // Returns null when nothing has been saved under that key.
        return MRGS.getUserDefaults("billing.google.country_code", null);
    }

    public static int getTargetVersion(@NonNull Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isPortraitOrientation(@NonNull Context context) {
        // Every orientation except landscape counts as portrait, including an undefined
        // orientation.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @NonNull
    public static Optional<String> getUserAgent(@NonNull Context context) {
        try {
            // Any Throwable from WebView, not only exceptions, falls back to the system property.
            // Either source may still produce an empty Optional.
            return Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
        } catch (Throwable e) {
            return Optional.ofNullable(System.getProperty("http.agent"));
        }
    }

    /** Reads the user agent in the background; the consumer gets it ("" when unknown) there too. */
    public static void getUserAgentAsync(@NonNull Context context, @NonNull Consumer<String> consumer) {
        // The consumer gets an empty string when neither source has a value.
        MRGSThreadUtil.invokeInBackground(() -> consumer.accept(getUserAgent(context).orElse("")));
    }

    /** Resolves the OpenUDID and hands it to the consumer on a background thread. */
    public static void getDeviceIdAsync(@NonNull Consumer<String> consumer) {
        // The consumer runs on a background thread, whatever thread getOpenUDID calls back on.
        MRGSDevice.getInstance().getOpenUDID(id -> MRGSThreadUtil.invokeInBackground(() -> consumer.accept(id)));
    }

    public static boolean isGaidAvailable() {
        // Gaid and Oaid share the advertising client, and only the platform decides which name
        // applies. On a Huawei platform, isGaidAvailable is false even when the client is
        // available.
        return isPlatform(MRGSPlatform.ANDROID) && available(AdvertisingIdClientWrapper.getClient());
    }

    @Nullable
    public static IdClient.Info getGaidInfo() {
        // The info getters check no platform. getGaidInfo and getOaidInfo read the same client and
        // give the same result, as do getAsidInfo and getOdidInfo.
        return info(AdvertisingIdClientWrapper.getClient());
    }

    public static boolean isAsidAvailable() {
        return isPlatform(MRGSPlatform.ANDROID) && available(VendorIdClientWrapper.getClient());
    }

    @Nullable
    public static IdClient.Info getAsidInfo() {
        return info(VendorIdClientWrapper.getClient());
    }

    public static boolean isOaidAvailable() {
        return isPlatform(MRGSPlatform.HUAWEI) && available(AdvertisingIdClientWrapper.getClient());
    }

    @Nullable
    public static IdClient.Info getOaidInfo() {
        return info(AdvertisingIdClientWrapper.getClient());
    }

    public static boolean isOdidAvailable() {
        return isPlatform(MRGSPlatform.HUAWEI) && available(VendorIdClientWrapper.getClient());
    }

    @Nullable
    public static IdClient.Info getOdidInfo() {
        return info(VendorIdClientWrapper.getClient());
    }

    public static boolean isAfidAvailable() {
        return isPlatform(MRGSPlatform.AMAZON) && available(AmazonAdvertisingIdClient.INSTANCE);
    }

    @Nullable
    public static IdClient.Info getAfidInfo() {
        return info(AmazonAdvertisingIdClient.INSTANCE);
    }

    private static boolean isPlatform(MRGSPlatform platform) {
        return ((MRGServiceImpl) MRGService.getInstance()).getPlatform() == platform;
    }

    private static boolean available(IdClient client) {
        try {
            // Any Throwable, including Errors, counts as unavailable, and nothing is logged.
            return client.isAvailable(MRGService.getAppContext());
        } catch (Throwable e) {
            return false;
        }
    }

    @Nullable
    private static IdClient.Info info(IdClient client) {
        try {
            // Unlike available, a failure here is logged at debug level before null is returned.
            // Callers cannot tell a failure from a client that returned null.
            return client.getInfo(MRGService.getAppContext());
        } catch (Throwable e) {
            MRGSLog.d("DeviceUtils id not available: " + e);
            return null;
        }
    }
}

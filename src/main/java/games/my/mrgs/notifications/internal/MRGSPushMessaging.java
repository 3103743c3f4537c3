/*
 * Wraps the platform's push service in one process-wide instance. init chooses or sets the
 * underlying PushMessaging, and initialize sets it up and asks for a first token. Every token
 * request goes through getToken. There, a token whose platform is "google" is sent to the SDK's
 * event bus before the caller's callback runs. Until init is called, initialize only logs and
 * getToken answers null.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.bus.CoreDispatcher;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * The push service of the platform. Every token it hands out also goes to the SDK's event bus when
 * it is a Firebase ("google") token; initialize fetches the first one.
 */
public final class MRGSPushMessaging implements PushMessaging {

    private static final MRGSPushMessaging instance = new MRGSPushMessaging();

    /**
     * Volatile, because init may be called on a different thread from later calls. Each method
     * copies it once, so one call works with one service throughout.
     */
    @Nullable
    private volatile PushMessaging base;

    private MRGSPushMessaging() {
    }

    public static void init(@NonNull PushMessaging pushMessaging) {
        instance.base = pushMessaging;
    }

    /**
     * Huawei devices use HMS push; every other platform uses Firebase.
     */
    public static void init(@Nullable MRGSPlatform platform) {
        // A null platform, like any platform other than HUAWEI, gets the Firebase service.
        init(platform == MRGSPlatform.HUAWEI ? new HuaweiPushMessaging() : new GooglePushMessaging());
    }

    @NonNull
    public static MRGSPushMessaging getInstance() {
        return instance;
    }

    @Override
    public void initialize(@NonNull Context context) {
        PushMessaging current = base;
        if (current == null) {
            MRGSLog.d("MRGSPushMessaging wasn't set up with a push service");
            return;
        }
        try {
            current.initialize(context);
            // The callback is a no-op. The point of this request is the side effect in getToken,
            // which sends a Firebase token to the event bus.
            getToken(info -> { });
        } catch (Throwable e) {
            MRGSLog.error("MRGSPushMessaging couldn't initialize, cause: ", e);
        }
    }

    @Override
    public void getToken(@NonNull Consumer<PushTokenInfo> callback) {
        PushMessaging current = base;
        if (current == null) {
            // The callback is still called, with null, so callers waiting on it are not left
            // hanging.
            callback.accept(null);
            return;
        }
        current.getToken(info -> {
            // Only tokens whose platform is exactly "google" are sent. Huawei and null results
            // skip the event bus but still reach the callback.
            if (info != null && "google".equals(info.getPlatform())) {
                CoreDispatcher.INSTANCE.dispatchFirebasePushToken(info.getToken());
            }
            callback.accept(info);
        });
    }
}

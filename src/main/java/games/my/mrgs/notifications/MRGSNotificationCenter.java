/*
 * Public entry point for notifications. It holds a process-wide instance created by init, and it
 * defines the abstract contract for delegates, local pushes, channels, channel groups and the
 * permission. init builds a NotificationCenterDefault with wrapper delegates and the diagnostics
 * class, then publishes it. It also registers a LifecycleWatcher listener that asks for the
 * notification permission at the first app start after init. Callers must handle getInstance
 * returning null before init has run or after building the center failed.
 */
package games.my.mrgs.notifications;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;
import games.my.mrgs.notifications.internal.NotificationCenterDefault;
import games.my.mrgs.notifications.internal.NotificationDiagnosticInfo;
import games.my.mrgs.notifications.internal.OnShouldShowNotificationListenerWrapper;

import java.util.List;

/**
 * Local notifications, channels and the notification permission. The SDK creates the instance at
 * start through {@link #init(MRGServiceParams)}. Notification types are bit flags: 1 remote, 2 local.
 */
public abstract class MRGSNotificationCenter {

    /**
     * volatile, so a center published by init inside the synchronized block is seen by
     * getInstance, which reads without the lock.
     */
    private static volatile MRGSNotificationCenter instance;

    /**
     * Null until the SDK has started and created the center.
     */
    @Nullable
    public static MRGSNotificationCenter getInstance() {
        return instance;
    }

    /**
     * Called once by the SDK start. A failure (no push icon) is logged and leaves no instance.
     */
    public static synchronized void init(@NonNull MRGServiceParams params) {
        // Later calls keep the first center, even when they pass other params.
        if (instance != null) {
            return;
        }
        try {
            NotificationCenterDefault center = new NotificationCenterDefault(MRGService.getAppContext(), params,
                new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter(),
                new OnShouldShowNotificationListenerWrapper(),
                new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper(),
                NotificationDiagnosticInfo.class, null,
                new MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper());
            // Set before the listener is added, so getInstance already returns the center before
            // the first app start triggers the permission request.
            instance = center;
            // The permission prompt on start needs an activity: it runs when the app first shows one.
            LifecycleWatcher.getInstance().addListener(new LifecycleWatcher.Listener() {
                // The listener stays registered, so without this flag every return from the
                // background (each onAppStarted) would ask again. With it, only the first start
                // asks.
                private boolean asked;

                @Override
                public void onAppStarted(@NonNull Activity activity) {
                    if (!asked) {
                        asked = true;
                        center.requestNotificationPermissionsIfNeed();
                    }
                }

                @Override
                public void onAppStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                }
            });
        } catch (Exception e) {
            // If building the center fails, the instance stays null and a later init can try
            // again. A failure after the assignment keeps the instance.
            MRGSLog.error("MRGSNotificationCenter couldn't start, cause: ", e);
        }
    }

    @Nullable
    public abstract String getPushIcon();

    @Nullable
    public abstract String getPushLargeIcon();

    @NonNull
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate();

    public abstract void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);

    @NonNull
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate();

    public abstract void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate);

    @Nullable
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate();

    public abstract void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);

    @Nullable
    public abstract MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener();

    public abstract void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener listener);

    public abstract void addLocalPush(@NonNull MRGSPushNotification pushNotification);

    public abstract void removeLocalPush(int notificationId);

    @Nullable
    public abstract MRGSPushNotification getLocalPush(int id);

    @NonNull
    public abstract MRGSList getAllLocalPushes();

    /**
     * type takes the bit flags from the class comment and can combine them, for example 3 for
     * remote and local together. The same masks apply to disableNotifications and
     * isNotificationsEnabled.
     */
    public abstract void enableNotifications(int type);

    public abstract void disableNotifications(int type);

    public abstract boolean isNotificationsEnabled(int type);

    public abstract boolean areNotificationsEnabled(@NonNull Context context);

    public abstract void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel);

    public abstract void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup group);

    public abstract boolean isNotificationChannelExists(@NonNull Context context, @NonNull String id);

    public abstract boolean isNotificationGroupExists(@NonNull Context context, @NonNull String id);

    @NonNull
    public abstract List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context);

    @NonNull
    public abstract List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context);

    public abstract void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId);

    public abstract void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String groupId);

    public abstract MRGSNotificationPermissionListener getNotificationPermissionListener();

    public abstract void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener);

    @Nullable
    public abstract MRGSNotificationSettings getNotificationSettings();

    /**
     * Separate from the start-up request that init's listener makes through
     * requestNotificationPermissionsIfNeed.
     */
    public abstract void requestNotificationsPermissions();

    /**
     * The state of the notification permission.
     */
    public interface MRGSNotificationSettings {
        enum AuthorizationStatus {NOT_DETERMINED, AUTHORIZED, DENIED}

        @NonNull
        AuthorizationStatus getAuthorizationStatus();

        boolean shouldShowRequestPermissionRationale();
    }
}

/*
 * Runs the notification center. It resolves the push icons, starts push messaging, reports tracked
 * notification events left over from earlier runs, and schedules local notifications as
 * AlarmManager broadcasts. Scheduled local notifications live in a concurrent map keyed by id and
 * are mirrored to NotificationStorage. They are loaded and rescheduled when the object is built.
 * Code that changes both the map and storage holds the map's own monitor, so the two stay in step.
 * Channel methods translate between the MRGS channel types and platform channels. The permission
 * methods handle the Android 13 POST_NOTIFICATIONS flow and report outcomes through the wrapped
 * permission listener.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.exceptions.NotificationInvalidTimeException;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class NotificationCenterDefault extends MRGSNotificationCenter {

    /**
     * This user-defaults flag is set to true once a permission request has begun. The automatic
     * paths in enableNotifications and checkPostNotificationPermission skip requesting again while
     * it is true.
     */
    static final String POST_PERMISSION_REQUEST_START_KEY = "games.my.mrgs.notifications.post_permission_was_requested_on_start";

    /**
     * Android 13 TIRAMISU;
     */
    private static final int ANDROID_13_TIRAMISU = 33;

    private final static String TAG = "MRGSNotification";

    /**
     * Manifest meta-data keys for the notification icons.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";

    @NonNull
    private final Context context;
    /**
     * This wrapper is handed out as the local delegate, while setLocalDelegate only swaps the
     * delegate inside it, so callers that already hold the wrapper see later changes.
     */
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate;
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate;
    private final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper notificationPermissionListener;
    private final OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper;
    private final NotificationStorage storage;
    /**
     * Holds the per-importance enabled flags and the cached small and large icon names across
     * launches.
     */
    private final NotificationCenterState state = new NotificationCenterState();
    /**
     * Maps notification id to the scheduled local notification, and a new entry with the same id
     * replaces the old one. Compound updates that also write storage synchronize on this map.
     */
    private final Map<Integer, MRGSPushNotification> localNotifications = new ConcurrentHashMap<>();
    /**
     * On Android 13 and later, a true value makes restoreState receive false and makes
     * requestNotificationPermissionsIfNeed do nothing.
     */
    private final boolean isDeferredPushStart;
    /**
     * Assigned only in updateOptions during construction, and the constructor throws if it ends up
     * null.
     */
    private String pushIcon;
    private String pushLargeIcon;

    /**
     * The order of steps matters here: icons are resolved first, then messaging is set up, state
     * is restored, tracked events are reported, and stored notifications are loaded and
     * rescheduled. The diagnostic entry is marked initialized only at the end.
     */
    public NotificationCenterDefault(
        @NonNull Context context,
        @NonNull MRGServiceParams params,
        @NonNull MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate,
        @NonNull OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper,
        @NonNull MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate,
        @NonNull Class<? extends NotificationDiagnosticInfo> integrationInfoHolder,
        @Nullable PushMessaging pushMessaging,
        @NonNull MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper notificationPermissionListener) throws IllegalStateException {
        this.context = context;

        this.singleDelegate = singleDelegate;
        this.groupDelegate = groupDelegate;
        this.shouldShowListenerWrapper = shouldShowListenerWrapper;
        this.notificationPermissionListener = notificationPermissionListener;
        this.isDeferredPushStart = params.isDeferredPushStart();

        // If no small icon can be resolved, construction aborts here, before push messaging or
        // storage is touched.
        if (!updateOptions(params)) {
            throw new IllegalStateException("Couldn't update NotificationCenter");
        }

        // An explicitly supplied messaging implementation takes precedence over the platform named
        // in params.
        if (pushMessaging != null) {
            MRGSPushMessaging.init(pushMessaging);
        } else {
            MRGSPushMessaging.init(params.getPlatform());
        }

        MRGSPushMessaging.getInstance().initialize(context);

        // The argument is false only when the device runs Android 13 or later and push start is
        // deferred.
        state.restoreState(!isAndroid13() || !isDeferredPushStart);

        initPush(context, integrationInfoHolder);

        storage = new NotificationStorage(context);
        // The map must be filled before restartLocalNotifications runs, because that method
        // returns early when the map is empty.
        localNotifications.putAll(storage.read());

        restartLocalNotifications();

        NotificationDiagnosticInfo integrationCheck = MRGSIntegrationCheck.getDiagnosticInfo(integrationInfoHolder);
        integrationCheck.initialized();
    }

    /**
     * Reschedules every stored notification on a background thread while holding the map monitor.
     * Failures are logged per entry, and the loop moves on to the next entry. An entry whose time
     * has passed is dropped only when it is expired against both device time and server time. A
     * device clock set ahead therefore leaves the entry stored but not scheduled.
     */
    private void restartLocalNotifications() {
        if (localNotifications.isEmpty()) {
            MRGSLog.d("MRGSNotification no local notifications to restart");
            return;
        }

        MRGSLog.d("MRGSNotification restart local notifications, count: " + localNotifications.size());
        ThreadUtils.invokeInBackground(() -> {
            synchronized (localNotifications) {
                for (MRGSPushNotification pushNotification : localNotifications.values()) {
                    MRGSLog.d("MRGSNotification restart local notification: " + pushNotification.getId());
                    try {
                        addPush(pushNotification);
                    } catch (Exception e) {
                        MRGSLog.d("MRGSNotification couldn't restart local notification, case: " + e.getMessage());
                        if (e instanceof NotificationInvalidTimeException) {
                            final long deviceTime = MRGS.timeUnix();
                            final long serverTime = MRGService.getInstance().getServerTime();
                            if (NotificationUtils.isNotificationExpired(pushNotification, deviceTime)
                                && NotificationUtils.isNotificationExpired(pushNotification, serverTime)) {
                                final int notificationId = pushNotification.getId();
                                MRGSLog.d("MRGSNotification this notification is expired and will be removed: " + notificationId);
                                // The call re-enters the monitor this thread already holds, since
                                // Java monitors are reentrant. Removing entries while iterating a
                                // ConcurrentHashMap values view does not throw.
                                removeLocalPush(notificationId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles four persisted records in turn: pending id, clicked id, local show error and remote
     * show error. Each record is read and deleted, then passed to the tracker. The handler service
     * is started only after all four are handled.
     */
    private void initPush(@NonNull Context context, @NonNull Class<? extends NotificationDiagnosticInfo> integrationInfoHolder) {
        if (NotificationTracker.hasPendingNotification(context)) {
            long pendingNotificationId = NotificationTracker.getPendingNotification(context);
            NotificationTracker.removePendingNotification(context);
            NotificationTracker.trackPending(context, pendingNotificationId);
        }

        if (NotificationTracker.hasClickedNotification(context)) {
            long clickedNotificationId = NotificationTracker.getClickedNotification(context);
            NotificationTracker.removeClickedNotificationAction(context);
            NotificationTracker.trackClick(clickedNotificationId);
        }

        if (NotificationTracker.hasLocalNotificationShowError(context)) {
            JSONObject showError = NotificationTracker.getLocalNotificationShowError(context);
            NotificationTracker.removeLocalNotificationShowError(context);
            NotificationTracker.trackLocalNotificationShowError(context, showError);
        }

        if (NotificationTracker.hasRemoteNotificationShowError(context)) {
            JSONObject showError = NotificationTracker.getRemoteNotificationShowError(context);
            NotificationTracker.removeRemoteNotificationShowError(context);
            NotificationTracker.trackRemoteNotificationShowError(context, showError);
        }

        NotificationHandler.runService(integrationInfoHolder);
    }

    /**
     * The small icon is always looked up. The large icon falls back to the small one when its
     * lookup gives null or empty. For example, with no large icon in the manifest, params or
     * cache, pushLargeIcon equals pushIcon. The method returns false only when pushIcon is null,
     * and in that case it also records an integration problem.
     */
    private boolean updateOptions(@NonNull MRGServiceParams params) {
        // small icon
        String icon = obtainSmallIcon(params.getPushIcon());
        pushIcon = icon;

        // large icon
        icon = obtainLargeIcon(params.getPushIconLarge());
        if (MRGSStringUtils.isEmpty(icon)) {
            icon = pushIcon;
        }

        pushLargeIcon = icon;

        // print warning
        if (pushIcon == null) {
            final String error = "could not create push notification icon";
            MRGSIntegrationCheck.getInstance().addProblems(TAG, error);
            MRGSLog.error(TAG + " " + error);
        }

        return pushIcon != null;
    }

    /**
     * Obtain small icon from:
     * - application metadata
     * - service arguments
     * - if there were no icons was set, use default app icon
     */
    @NonNull
    private String obtainSmallIcon(@Nullable String iconDeclaredOption) {
        // The lookup order is manifest meta-data, then the params value, then the cached state
        // value, then the entry name of the application icon resource. Any failure while reading
        // meta-data, such as a missing metaData bundle, is caught and treated as no value.
        String icon = null;
        try {
            icon = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " could not take small icon from manifest");
        }

        // The params value is cached only when the manifest gives none. For example, "ic_push"
        // passed once is still returned from the cache on a later launch whose params omit it.
        if (MRGSStringUtils.isEmpty(icon)) {
            if (MRGSStringUtils.isNotEmpty(iconDeclaredOption)) {
                icon = iconDeclaredOption;
                // set to cache
                state.setSmallIcon(icon);
            }
        }

        if (MRGSStringUtils.isEmpty(icon)) {
            // retrieve from cache
            icon = state.getSmallIcon();
        }

        if (MRGSStringUtils.isEmpty(icon)) {
            // retrieving from resources
            @DrawableRes int resId = context.getApplicationInfo().icon;
            // Resolves the application icon's resource id to its entry name, so the result is a
            // resource name rather than a numeric id.
            icon = context.getResources().getResourceEntryName(resId);
        }

        return icon;
    }

    @Nullable
    private String obtainLargeIcon(@Nullable String iconDeclaredOption) {
        // Follows the same order as obtainSmallIcon but has no application-icon fallback, so it
        // can return null. updateOptions covers that case with the small icon.
        String icon = null;
        try {
            icon = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " could not take large icon from manifest");
        }

        if (MRGSStringUtils.isEmpty(icon)) {
            if (MRGSStringUtils.isNotEmpty(iconDeclaredOption)) {
                icon = iconDeclaredOption;
                // set to cache
                state.setLargeIcon(icon);
            }
        }

        if (MRGSStringUtils.isEmpty(icon)) {
            // retrieve from cache
            icon = state.getLargeIcon();
        }

        return icon;
    }

    /**
     * Both fields are set only during construction, and the large icon falls back to the small
     * one, so this holds on any instance whose constructor completed.
     */
    private boolean isInitialized() {
        return getPushIcon() != null && getPushLargeIcon() != null;
    }

    @Override
    @Nullable
    public String getPushIcon() {
        return pushIcon;
    }

    @Override
    @Nullable
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        // Returns the wrapper itself, not the delegate stored inside it.
        return singleDelegate;
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        return MRGSPushNotificationHandler.getDelegate();
    }

    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        // A null delegate is ignored, so the remote delegate cannot be cleared through this
        // method.
        if (delegate != null) {
            MRGSLog.d("MRGSNotification.setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

    @Override
    @Nullable
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        return shouldShowListenerWrapper.getBase();
    }

    @Override
    public void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener delegate) {
        shouldShowListenerWrapper.setBase(delegate);
    }

    /**
     * Runs asynchronously and reports nothing back to the caller. The map and storage are updated
     * only after addPush succeeds, and any failure is logged and swallowed. Reusing an id
     * overwrites the stored entry.
     */
    @Override
    public void addLocalPush(final @NonNull MRGSPushNotification pushNotification) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> {
            synchronized (localNotifications) {
                try {
                    addPush(pushNotification);

                    localNotifications.put(pushNotification.getId(), pushNotification);

                    storage.write(localNotifications);
                } catch (Exception e) {
                    MRGSLog.error("MRGSNotification couldn't add local notification, cause:  ", e);
                }
            }
        });
    }

    /**
     * Throws when the module is not initialized, when importance 2 is disabled in state, or when
     * the time is not in the future. The checks run in that order, and nothing is scheduled if any
     * of them fails.
     */
    private void addPush(@NonNull MRGSPushNotification pushNotification) throws Exception {

        if (!isInitialized()) {
            final String message = "MRGSNotification module wasn't initialized properly";
            throw new IllegalStateException(message);
        }

        if (!isNotificationsEnabled(2)) {
            final String message = "Local notifications are disabled";
            throw new IllegalStateException(message);
        }

        // The value from getDate().getTime() is multiplied by 1000 and compared with milliseconds,
        // so it is read as seconds. For example, 90 becomes 90000 ms, which counts as past on any
        // current clock.
        long time = pushNotification.getDate().getTime() * 1000L;
        if (time <= System.currentTimeMillis()) {
            final String message = "Notification time " + time + " less than device time " + System.currentTimeMillis();
            throw new NotificationInvalidTimeException(message);
        }

        int notificationId = pushNotification.getId();
        Intent intent = NotificationUtils.newLocalNotificationIntent(context, pushNotification);
        // The notification id serves as the request code, which lets removeLocalPush build a
        // PendingIntent for the same id. FLAG_CANCEL_CURRENT cancels any matching existing
        // PendingIntent before creating the new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // use RTC_WAKEUP to wake up device if needed
        int alarmType = AlarmManager.RTC_WAKEUP;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time. The set call is inexact on current platforms, so
        // delivery may be deferred by the system.
        alarmManager.set(alarmType, time, pendingIntent);

        MRGSLog.d("MRGSNotification#addLocalPush success: " + notificationId);
    }

    /**
     * Unlike addLocalPush, this runs synchronously on the caller's thread under the map monitor.
     * Every failure is caught and logged.
     */
    @Override
    public void removeLocalPush(int notificationId) {
        MRGSLog.function();
        synchronized (localNotifications) {
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, MRGSLocalNotificationReceiver.class);
                // PendingIntent matching uses the request code plus Intent equality, which ignores
                // extras, so the alarm is looked up by receiver class and id.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);

                // Storage is rewritten only when an entry was actually removed, so an unknown id
                // only cancels the alarm.
                if (localNotifications.remove(notificationId) != null) {
                    storage.write(localNotifications);
                }

                MRGSLog.d("MRGSNotification notification was removed: " + " " + notificationId);
            } catch (Throwable e) {
                MRGSLog.error("MRGSNotification couldn't remove notification, cause: ", e);
            }
        }
    }

    @Override
    @Nullable
    public MRGSPushNotification getLocalPush(int id) {
        // Returns null for an unknown id. Otherwise it returns an object rebuilt from the stored
        // entry's JSON rather than the stored instance.
        MRGSPushNotification pushNotification = localNotifications.get(id);
        if (pushNotification != null) {
            pushNotification = MRGSPushNotification.create(pushNotification.getJson());
        }
        return pushNotification;
    }

    @NonNull
    @Override
    public MRGSList getAllLocalPushes() {
        // Each element is rebuilt from JSON, like getLocalPush. The order follows map iteration,
        // not scheduling time or insertion order.
        MRGSList list = new MRGSList();
        for (MRGSPushNotification pushNotification : localNotifications.values()) {
            if (pushNotification == null) {
                continue;
            }
            pushNotification = MRGSPushNotification.create(pushNotification.getJson());
            list.add(pushNotification);
        }

        return list;
    }

    @Override
    public void enableNotifications(int importance) {
        MRGSLog.d("MRGSNotification enableNotifications with type: " + importance);
        // The permission check runs only when permission is missing and no request has started.
        // The importance flag is then enabled whatever the permission outcome.
        if (!hasPostNotificationPermission() && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
            checkPostNotificationPermission();
        }
        state.enableNotifications(importance);
    }

    @Override
    public void disableNotifications(int importance) {
        MRGSLog.d("MRGSNotification disableNotifications with type: " + importance);
        state.disableNotifications(importance);
    }

    @Override
    public boolean isNotificationsEnabled(int importance) {
        return state.isNotificationsEnabled(importance);
    }

    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        // Uses the context passed in, not the field, and reflects the system-level toggle.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel mrgsNotificationChannel) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = mrgsNotificationChannel.getImportance();
            NotificationChannel channel = new NotificationChannel(mrgsNotificationChannel.getId(),
                mrgsNotificationChannel.getName(),
                importance);

            if (!MRGSStringUtils.isEmpty(mrgsNotificationChannel.getDescription())) {
                channel.setDescription(mrgsNotificationChannel.getDescription());
            }
            channel.enableLights(mrgsNotificationChannel.shouldShowLights());
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(mrgsNotificationChannel.shouldVibrate());
            channel.setGroup(mrgsNotificationChannel.getGroup());
            if (!MRGSStringUtils.isEmpty(mrgsNotificationChannel.getSound())) {
                AudioAttributes soundAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + mrgsNotificationChannel.getSound()), soundAttributes);
            }

            MRGSLog.vp("MRGSNotification createNotificationChannel: " + mrgsNotificationChannel.toString());
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup mrgsNotificationChannelGroup) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(mrgsNotificationChannelGroup.getId(),
                mrgsNotificationChannelGroup.getName());

            MRGSLog.vp("MRGSNotification createNotificationChannelsGroup: " + mrgsNotificationChannelGroup.toString());
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        }
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String id) {
        // Scans every channel linearly. Below API 26 the list is empty, so the result is always
        // false there.
        for (MRGSNotificationChannel mrgsNotificationChannel : getNotificationChannels(context)) {
            if (mrgsNotificationChannel.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String id) {
        // Scans every group linearly, and below API 26 the result is always false.
        for (MRGSNotificationChannelGroup mrgsNotificationChannelGroup : getNotificationChannelGroups(context)) {
            if (mrgsNotificationChannelGroup.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannel> notificationChannels = NotificationManagerCompat.from(context).getNotificationChannels();

            List<MRGSNotificationChannel> result = new ArrayList<>(notificationChannels.size());

            for (NotificationChannel notificationChannel : notificationChannels) {
                String id = notificationChannel.getId();
                String name = notificationChannel.getName() != null ? notificationChannel.getName().toString() : "";
                int importance = notificationChannel.getImportance();
                MRGSNotificationChannel mrgsNotificationChannel = new MRGSNotificationChannel(id, name, importance);
                mrgsNotificationChannel.setDescription(notificationChannel.getDescription());
                mrgsNotificationChannel.setGroup(notificationChannel.getGroup());
                mrgsNotificationChannel.enableVibration(notificationChannel.shouldVibrate());
                mrgsNotificationChannel.enableLights(notificationChannel.shouldShowLights());
                if (notificationChannel.getSound() != null) {
                    mrgsNotificationChannel.setSound(notificationChannel.getSound().toString());
                } else {
                    mrgsNotificationChannel.setSound("");
                }
                result.add(mrgsNotificationChannel);
            }

            return result;
        } else {
            return new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannelGroup> notificationChannels = NotificationManagerCompat.from(context).getNotificationChannelGroups();

            List<MRGSNotificationChannelGroup> result = new ArrayList<>(notificationChannels.size());

            for (NotificationChannelGroup notificationChannelGroup : notificationChannels) {
                String groupId = notificationChannelGroup.getId();
                String name = notificationChannelGroup.getName() != null ? notificationChannelGroup.getName().toString() : "";
                MRGSNotificationChannelGroup mrgsNotificationChannelGroup = new MRGSNotificationChannelGroup(groupId, name);
                result.add(mrgsNotificationChannelGroup);
            }

            return result;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        MRGSLog.function();
        // There is no version check here because the compat manager applies its own.
        NotificationManagerCompat.from(context).deleteNotificationChannel(channelId);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String groupId) {
        MRGSLog.function();
        NotificationManagerCompat.from(context).deleteNotificationChannelGroup(groupId);
    }

    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        return notificationPermissionListener;
    }

    @Override
    public void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener) {
        notificationPermissionListener.setListener(listener);
    }

    @Nullable
    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        // On Android 13 and later, a granted permission gives AUTHORIZED. A set
        // "post_notification_request_was_show" flag gives DENIED, with the rationale taken from
        // the current activity, or false when there is none. Otherwise the status stays
        // NOT_DETERMINED with rationale true. Below 13 the status mirrors the system toggle and
        // the rationale stays false.
        MRGSNotificationSettings.AuthorizationStatus authStatus =
            MRGSNotificationSettings.AuthorizationStatus.NOT_DETERMINED;
        boolean shouldShowRequestPermissionRationale = false;

        if (isAndroid13()) {
            // This key differs from POST_PERMISSION_REQUEST_START_KEY, and nothing in this class
            // writes it.
            boolean isRequestPermission = MRGS.getUserDefaults(
                "post_notification_request_was_show",
                false);
            if (isPostNotificationGranted()) {
                authStatus = MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED;
            } else if (isRequestPermission) {
                authStatus = MRGSNotificationSettings.AuthorizationStatus.DENIED;
                Activity currentActivity = MRGService.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                        "android.permission.POST_NOTIFICATIONS");
                }
            } else {
                shouldShowRequestPermissionRationale = true;
            }
        } else {
            authStatus = areNotificationsEnabled(context) ? MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED
                : MRGSNotificationSettings.AuthorizationStatus.DENIED;
        }

        return new NotificationSettingsImpl(authStatus, shouldShowRequestPermissionRationale);
    }

    @Override
    public void requestNotificationsPermissions() {
        if (!isAndroid13()) {
            MRGSLog.d("Request notification was skipped.");
            notificationPermissionListener.onGrandNotificationsResult(areNotificationsEnabled(context));
            return;
        }

        if (hasPostNotificationPermission()) {
            MRGSLog.d("Post notifications permission has already granted");
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
            return;
        }
        startRequestNotificationPermission();
    }

    /**
     * Request android 13 notification permission unless push start is deferred
     */
    public void requestNotificationPermissionsIfNeed() {
        if (!isDeferredPushStart) {
            checkPostNotificationPermission();
        }
    }

    /**
     * <p>
     * Post Notification permission API 33+
     * for Android 12- checks whether notifications are enabled
     */
    private boolean isPostNotificationGranted() {
        if (!isAndroid13()) {
            return areNotificationsEnabled(context);
        } else {
            return hasPostNotificationPermission();
        }
    }

    /**
     * A request starts only on Android 13 or later when the start flag is unset. In every other
     * case the listener immediately receives the current grant state.
     */
    private void checkPostNotificationPermission() {
        boolean shouldRequestPushPermission = isAndroid13()
            && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false);
        if (shouldRequestPushPermission) {
            // request permission if android 13 and never requested before
            requestNotificationsPermissions();
        } else {
            if (isAndroid13()) {
                MRGSLog.d("Post notifications permission has already been requested on start.");
            } else {
                MRGSLog.d("Request notification was skipped.");
            }
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
        }
    }

    private boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= ANDROID_13_TIRAMISU;
    }

    private boolean hasPostNotificationPermission() {
        return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }

    private void startRequestNotificationPermission() {
        // For apps targeting below API 33, no dialog is launched here. The flag is set, and the
        // default group and channel are created. On Android 13, creating the first channel is what
        // makes the system show its permission prompt to such apps, and the listener is not called
        // in this branch.
        if (DeviceUtils.getTargetVersion(context) < ANDROID_13_TIRAMISU) {
            MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);
            createChannelGroupIfNeeded();
            createChannelIfNeeded();
        } else {
            Activity activity = MRGService.getInstance().getCurrentActivity();
            // Without a foreground activity the method returns without setting the flag or
            // notifying the listener, so a later call can try again.
            if (activity == null) {
                MRGSLog.d("Failed to request post notifications permission because current activity is null");
                return;
            }
            MRGSLog.d("Requesting post notifications permission");
            if (!MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
                MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);
            }

            // The result reaches the listener through the receiver after the permission activity
            // finishes.
            PostPermissionResultReceiver rec = new PostPermissionResultReceiver(notificationPermissionListener);
            PostPermissionActivity.start(activity, rec);
        }
    }

    /**
     * The group is created before the channel in startRequestNotificationPermission because the
     * default channel names this group.
     */
    private void createChannelGroupIfNeeded() {
        if (!isNotificationGroupExists(context, "MRGS_DEFAULT_CHANNEL_GROUP")) {
            MRGSNotificationChannelGroup group = new MRGSNotificationChannelGroup("MRGS_DEFAULT_CHANNEL_GROUP", "Default");
            createNotificationChannelGroup(context, group);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group exists");
        }
    }

    private void createChannelIfNeeded() {
        // Creates the channel with the two-argument MRGS constructor, so its importance and other
        // settings come from that type's defaults.
        if (!isNotificationChannelExists(context, "MRGS_DEFAULT_CHANNEL")) {
            MRGSNotificationChannel channel = new MRGSNotificationChannel("MRGS_DEFAULT_CHANNEL", "Default");
            channel.setGroup("MRGS_DEFAULT_CHANNEL_GROUP");
            createNotificationChannel(context, channel);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel exists");
        }
    }

}

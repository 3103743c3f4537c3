/*
 * Handles the alarm broadcast for a scheduled local notification. It rebuilds the notification
 * from the intent's JSON extra and removes it from the stored set. Unless the app's show listener
 * vetoes it, the notification is posted, and then the local delegate is told. The center is used
 * only when MRGSNotificationCenter.getInstance() returns one. Without a center, the stored set is
 * changed straight through NotificationStorage, no listener or icon is applied, and the
 * notification is always shown. Show results and errors go to NotificationTracker's preferences,
 * to be reported later.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;
import games.my.mrgs.notifications.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fired by the alarm of a local notification: shows it, drops it from the stored ones and tells
 * the app's local delegate. It may run in a process where the SDK has not started.
 */
public final class MRGSLocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Used when the notification names no channel, that is when its channelId is empty.
     */
    private static final String DEFAULT_CHANNEL_ID = "MRGS_DEFAULT_CHANNEL";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // A missing extra, broken JSON, or JSON without an id or date all give null. Such
        // broadcasts are ignored.
        MRGSPushNotification notification = MRGSPushNotification.create(intent.getStringExtra(NotificationUtils.EXTRA_NOTIFICATION));
        if (notification == null) {
            MRGSLog.d("MRGSLocalNotificationReceiver got no notification");
            return;
        }
        // The notification is removed from storage before it is shown, so the removal still
        // happens if showing fails. The center does the removal when it runs; otherwise
        // NotificationStorage edits the preferences directly.
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        if (center != null) {
            center.removeLocalPush(notification.getId());
        } else {
            new NotificationStorage(context).remove(notification.getId());
        }

        // With no listener, or no center, the notification is shown. Only a listener that returns
        // false hides it.
        MRGSPushNotificationHandler.OnShouldShowNotificationListener listener = center != null ? center.getOnShouldShowListener() : null;
        if (listener == null || listener.shouldShowNotification(notification)) {
            show(context, notification, center != null ? center.getPushIcon() : null);
        }
        // The delegate is called even when the notification was hidden or failed to show.
        if (center != null) {
            center.getLocalDelegate().receivedNotification(notification);
        }
    }

    /**
     * Every failure inside, including a missing permission, lands in the single catch. There it is
     * logged and stored as the local show error.
     */
    private void show(@NonNull Context context, @NonNull MRGSPushNotification notification, @Nullable String iconName) {
        try {
            // Throwing here sends a denied permission down the same error path as any other
            // failure, so it gets recorded too.
            if (!Utils.isPostNotificationsGranted(context)) {
                throw new IllegalStateException("post notifications permission is not granted");
            }
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            String channelId = notification.getChannelId().isEmpty() ? DEFAULT_CHANNEL_ID : notification.getChannelId();
            // Channels exist only from API 26 (O). A missing channel is created with the name
            // "Default" and default importance. An existing channel is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The icon name is looked up as a drawable or mipmap resource. When no name is given
            // or the lookup fails, the app's own icon is used, so setSmallIcon always gets a
            // resource.
            int icon = iconName != null ? ResourcesUtils.getDrawableOrMipmapId(context, iconName) : ResourcesUtils.ID_NULL;
            if (icon == ResourcesUtils.ID_NULL) {
                icon = context.getApplicationInfo().icon;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setAutoCancel(true);
            // Tapping the notification opens the app's launch activity with the notification's
            // JSON attached. When the package has no launch intent, the notification gets no tap
            // action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.putExtra(NotificationUtils.EXTRA_NOTIFICATION, notification.getJson());
                // The notification id is the request code. Each id therefore gets its own
                // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest JSON for a repeated
                // id.
                builder.setContentIntent(PendingIntent.getActivity(context, notification.getId(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Posting under the notification id makes a later notification with the same id
            // replace the earlier one on screen.
            manager.notify(notification.getId(), builder.build());
            // Only one pending id is kept, so a later shown notification overwrites the earlier
            // record.
            NotificationTracker.setPendingNotification(context, notification.getId());
        } catch (Exception e) {
            MRGSLog.error("MRGSLocalNotificationReceiver couldn't show notification " + notification.getId() + ", cause: ", e);
            try {
                // String.valueOf turns a null exception message into the text "null", so the
                // record always has an error field. Example: id 7 gives
                // {"notificationId":7,"error":"post notifications permission is not granted"}.
                JSONObject error = new JSONObject().put("notificationId", notification.getId()).put("error", String.valueOf(e.getMessage()));
                NotificationTracker.setLocalNotificationShowError(context, error);
            } catch (JSONException ignored) {
                // The record is only for reporting.
            }
        }
    }
}

package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import games.my.mrgs.notifications.MRGSPushNotification;

final class NotificationUtils {
    static final String EXTRA_NOTIFICATION = "games.my.mrgs.notifications.notification";

    private NotificationUtils() {
    }

    /**
     * True when the fire time (unix seconds) is not after the given unix time in seconds.
     */
    static boolean isNotificationExpired(@NonNull MRGSPushNotification notification, long unixTime) {
        return notification.getDate().getTime() <= unixTime;
    }

    /**
     * The alarm's intent carries the notification as an extra only, so a cancel with a plain
     * receiver intent and the same request code matches it.
     */
    @NonNull
    static Intent newLocalNotificationIntent(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        return new Intent(context, MRGSLocalNotificationReceiver.class)
            .putExtra(EXTRA_NOTIFICATION, notification.getJson());
    }
}

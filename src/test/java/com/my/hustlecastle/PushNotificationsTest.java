/*
 * Covers local notifications from scheduling to the tap. postNotification schedules an alarm, and
 * that alarm's intent, delivered to a PushNotifications receiver, posts the notification. Opening
 * the game with the tap intent then makes the notification's action readable exactly once. Alarms
 * and notifications are read through Robolectric's AlarmManager and NotificationManager shadows.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    @Test
    public void alarmsPostTheCustomNotificationTheTapHandsTheActionOnceAndCancelAllClearsEveryAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Robolectric.buildActivity(HustleCastleActivity.class).setup();
        // The first local notification of the process; no other test posts one.
        PushNotifications.postNotification(2, "Shelter", "Supplies are ready", 60, "open_storage", "");
        // This second post has a null action and extra, and it leaves a second alarm pending for
        // the count near the end.
        PushNotifications.postNotification(1, "Shelter", "Raid", 120, null, null);
        // The first scheduled alarm belongs to the first post, which gets id 1 as the first local
        // notification of the process; its open_storage action comes back on the tap below.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(1, fired.getIntExtra("NOTIFICATION_ID", -1));

        // Delivering the saved intent to a new receiver instance posts the notification at once,
        // without waiting for the alarm time.
        new PushNotifications().onReceive(app, fired);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The posted notification must use the layout id from Configuration and the default
        // channel.
        assertEquals(Configuration.NOTIFICATION_LAYOUT_ID, shown.contentView.getLayoutId());
        assertEquals("hc_default", shown.getChannelId());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(HustleCastleActivity.class, tap).setup();
        // The action is handed out once and then cleared, so a second read returns null.
        assertEquals("open_storage", PushNotifications.GetAndClearClickNotificationAction());
        assertNull(PushNotifications.GetAndClearClickNotificationAction());

        assertEquals(2, alarms.getScheduledAlarms().size());
        // Cancelling must remove every scheduled alarm, here both of the two that are pending.
        PushNotifications.cancelAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

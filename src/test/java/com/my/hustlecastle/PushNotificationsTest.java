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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private Intent alarmIntent(int index) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        return shadowOf(scheduled.get(index).getOperation()).getSavedIntent();
    }

    @Test
    public void alarmPostsTheCustomNotificationWhoseTapHandsTheActionToTheEngineOnce() {
        Robolectric.buildActivity(HustleCastleActivity.class).setup();
        PushNotifications.postNotification(2, "Shelter", "Supplies are ready", 60, "open_storage", "");
        Intent fired = alarmIntent(0);
        assertEquals(1, fired.getIntExtra("NOTIFICATION_ID", -1));

        new PushNotifications().onReceive(app, fired);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(Configuration.NOTIFICATION_LAYOUT_ID, shown.contentView.getLayoutId());
        assertEquals("hc_default", shown.getChannelId());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(HustleCastleActivity.class, tap).setup();
        assertEquals("open_storage", PushNotifications.GetAndClearClickNotificationAction());
        assertNull(PushNotifications.GetAndClearClickNotificationAction());
    }

    @Test
    public void idsStartWhereTheCancelSweepStartsSoCancelAllRemovesEveryAlarm() {
        Robolectric.buildActivity(HustleCastleActivity.class).setup();
        PushNotifications.cancelAllNotifications();
        for (int i = 0; i < 3; i++) {
            PushNotifications.postNotification(1, "Shelter", "Text " + i, 60 + i, null, null);
        }
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(1, alarmIntent(0).getIntExtra("NOTIFICATION_ID", -1));
        PushNotifications.cancelAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

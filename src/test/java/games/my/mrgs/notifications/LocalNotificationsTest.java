/*
 * Tests local push scheduling in the notification center. Adding pushes stores them and schedules
 * alarms, and removing one cancels its alarm. A fired alarm shows the notification and drops the
 * stored push. After the alarms are cleared, a new center reschedules only the pushes that are
 * still in the future. newCenter and await are also used by ChannelsAndPermissionTest. setUp
 * grants POST_NOTIFICATIONS and keeps the ShadowAlarmManager used to inspect and fire alarms.
 */
package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.notifications.internal.NotificationCenterDefault;
import games.my.mrgs.notifications.internal.NotificationDiagnosticInfo;
import games.my.mrgs.notifications.internal.OnShouldShowNotificationListenerWrapper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalNotificationsTest {
    private Application app;
    private ShadowAlarmManager alarms;

    /** The notification center as the SDK start builds it, on this test's application. */
    static NotificationCenterDefault newCenter(Application app) throws Exception {
        // Builds the center with app id 1000 on the HUAWEI platform, new wrapper delegates and one
        // null argument.
        NotificationCenterDefault center = new NotificationCenterDefault(app,
            MRGServiceParams.init("1000", "secret", MRGSPlatform.HUAWEI),
            new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter(),
            new OnShouldShowNotificationListenerWrapper(),
            new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper(),
            NotificationDiagnosticInfo.class, null,
            new MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper());
        // Writes the center into the static instance field of MRGSNotificationCenter, so code that
        // reads the shared instance gets this center. Each call replaces the previous one.
        Field instance = MRGSNotificationCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, center);
        return center;
    }

    /**
     * Checks the condition up to 250 times, idling the main looper and sleeping 20 ms between
     * checks (about 5 s). If the condition still fails, it fails with the message timed out.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static MRGSPushNotification push(int id, long date) {
        // The date field is in seconds since the epoch. The alarm trigger checked later is this
        // value times 1000.
        return MRGSPushNotification.create("{\"id\":" + id + ",\"title\":\"Shelter\",\"message\":\"Come back\",\"date\":" + date + "}");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void localPushIsScheduledStoredShownAndRemoved() throws Exception {
        MRGSNotificationCenter center = newCenter(app);
        // Seconds since the epoch, one hour ahead of now. For example, now = 1000 s gives 4600 s,
        // and the alarm is expected at 4600000 ms.
        long inOneHour = System.currentTimeMillis() / 1000 + 3600;
        center.addLocalPush(push(7, inOneHour));
        center.addLocalPush(push(8, inOneHour + 60));
        // Waits until both pushes are listed before checking the alarms.
        await(() -> center.getAllLocalPushes().size() == 2);

        assertEquals(2, alarms.getScheduledAlarms().size());
        // The peeked alarm belongs to push 7, and it is the same alarm that is fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(inOneHour * 1000, alarm.getTriggerAtMs());
        assertEquals("Come back", center.getLocalPush(7).getMessage());

        // Removing push 8 deletes it from storage and also cancels its alarm, leaving one alarm.
        center.removeLocalPush(8);
        assertNull(center.getLocalPush(8));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The alarm fires: the receiver shows the notification and drops it from the stored ones.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertNotNull(shown);
        assertEquals("Shelter", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNull(center.getLocalPush(7));
        // A new center reads the same stored pushes, so zero here shows that the removal outlasts
        // the first center.
        assertEquals(0, newCenter(app).getAllLocalPushes().size());
    }

    @Test
    public void restartRestoresStoredAlarmsAndDropsExpiredOnes() throws Exception {
        MRGSNotificationCenter center = newCenter(app);
        // Push 1 is due in 2 s and push 2 in one hour. The 3 s sleep lets push 1 expire before the
        // restart.
        long now = System.currentTimeMillis() / 1000;
        center.addLocalPush(push(1, now + 2));
        center.addLocalPush(push(2, now + 3600));
        await(() -> center.getAllLocalPushes().size() == 2);
        Thread.sleep(3000);

        // A new start (alarms are gone after a reboot) reschedules the future one only.
        while (alarms.getNextScheduledAlarm() != null) {
            // drained
        }
        // getNextScheduledAlarm removes each alarm it returns, so the loop above empties the
        // schedule as a reboot would. The new center then has to rebuild its alarms from storage.
        MRGSNotificationCenter restarted = newCenter(app);
        // The expired push 1 is dropped from storage, and only push 2 gets an alarm, at (now +
        // 3600) * 1000 ms.
        await(() -> restarted.getLocalPush(1) == null && alarms.getScheduledAlarms().size() == 1);
        assertNotNull(restarted.getLocalPush(2));
        assertEquals((now + 3600) * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}

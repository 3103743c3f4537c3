/*
 * Exercises MRGSNotificationCenter on SDK 35 through two flows. The first creates, lists and
 * deletes notification channels and groups, and toggles notification types by flag. The second
 * requests the notification permission. It registers LifecycleWatcher on the application and sets
 * up a plain activity, from which PostPermissionActivity is expected to start. The result of that
 * activity reaches both the permission listener and the authorization status. Both tests build
 * their center with LocalNotificationsTest.newCenter.
 */
package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import games.my.mrgs.internal.lifecycle.LifecycleWatcher;
import games.my.mrgs.notifications.MRGSNotificationCenter.MRGSNotificationSettings.AuthorizationStatus;
import games.my.mrgs.notifications.internal.PostPermissionActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChannelsAndPermissionTest {

    @Test
    public void channelsAndGroupsAreCreatedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MRGSNotificationCenter center = LocalNotificationsTest.newCenter(app);
        center.createNotificationChannelGroup(app, new MRGSNotificationChannelGroup("events", "Events"));
        // Importance 4 is passed as a raw int and reads back unchanged after listing.
        MRGSNotificationChannel channel = new MRGSNotificationChannel("raids", "Raids", 4);
        channel.setGroup("events");
        channel.setDescription("Raid alerts");
        center.createNotificationChannel(app, channel);

        assertTrue(center.isNotificationGroupExists(app, "events"));
        MRGSNotificationChannel listed = null;
        // Finds the channel by id among all listed channels. If it is missing, listed stays null
        // and the next assertion throws a NullPointerException.
        for (MRGSNotificationChannel c : center.getNotificationChannels(app)) {
            if (c.getId().equals("raids")) listed = c;
        }
        assertEquals("events", listed.getGroup());
        assertEquals(4, listed.getImportance());
        assertEquals("Raid alerts", listed.getDescription());

        center.deleteNotificationChannel(app, "raids");
        center.deleteNotificationChannelGroup(app, "events");
        assertFalse(center.isNotificationChannelExists(app, "raids"));
        assertFalse(center.isNotificationGroupExists(app, "events"));

        // Type flags: 1 remote, 2 local; a disabled local type refuses new local pushes.
        center.disableNotifications(2);
        assertFalse(center.isNotificationsEnabled(2));
        assertTrue(center.isNotificationsEnabled(1));
        center.enableNotifications(2);
        // Flag 3 is 1 | 2, so this check covers both remote and local pushes once local is enabled
        // again.
        assertTrue(center.isNotificationsEnabled(3));
    }

    @Test
    public void permissionPromptRunsThroughPostPermissionActivityAndIsRemembered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(LifecycleWatcher.getInstance());
        MRGSNotificationCenter center = LocalNotificationsTest.newCenter(app);
        AtomicReference<Boolean> granted = new AtomicReference<>();
        // granted::set stores whatever Boolean the listener receives, so it is null until the
        // prompt answers.
        center.setNotificationPermissionListener(granted::set);
        assertEquals(AuthorizationStatus.NOT_DETERMINED, center.getNotificationSettings().getAuthorizationStatus());

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        while (shadowOf(game.get()).getNextStartedActivity() != null) {
            // drops what the SDK's own start prompt may have started
        }
        center.requestNotificationsPermissions();
        Intent prompt = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(PostPermissionActivity.class.getName(), prompt.getComponent().getClassName());

        // The user denies the system prompt.
        PostPermissionActivity activity = Robolectric.buildActivity(PostPermissionActivity.class, prompt).setup().get();
        // Sends request code 1 with a single denied POST_NOTIFICATIONS result. After the main
        // looper runs, the listener has received false, the activity is finishing and the status
        // reads DENIED.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.POST_NOTIFICATIONS"},
            new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, granted.get());
        assertTrue(activity.isFinishing());
        assertEquals(AuthorizationStatus.DENIED, center.getNotificationSettings().getAuthorizationStatus());

        // A later grant made outside the prompt is enough for the status to read AUTHORIZED.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals(AuthorizationStatus.AUTHORIZED, center.getNotificationSettings().getAuthorizationStatus());
    }
}

/*
 * Checks that a data-only Firebase message becomes a posted notification only while the game
 * activity is stopped. The push helper builds a RemoteMessage from a bundle: the alert text, title
 * and channel go as one JSON string under "aps", the notification id goes under "ref", and params
 * carries a NOTIFICATION_TYPE as JSON. The single test sends one message while the activity is
 * stopped and one after it is resumed again. It reads the results from Robolectric's
 * NotificationManager shadow and from the statistic preferences.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HcFirebaseMessagingServiceTest {
    /**
     * Only "ref" varies between calls, and it becomes the id the notification is posted under, so
     * each message can be looked up on its own.
     */
    private static RemoteMessage push(String ref) {
        Bundle data = new Bundle();
        data.putString("aps", "{\"alert\":\"Raiders at the gate\",\"title\":\"Shelter\",\"channelid\":\"hc_default\"}");
        data.putString("ref", ref);
        data.putString("params", "{\"NOTIFICATION_TYPE\":3}");
        return new RemoteMessage(data);
    }

    @Test
    public void aDataPushIsShownOnlyWhileTheGameIsInTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        HcFirebaseMessagingService service = Robolectric.setupService(HcFirebaseMessagingService.class);
        ActivityController<HustleCastleActivity> game = Robolectric.buildActivity(HustleCastleActivity.class).setup();
        // Pausing and then stopping the activity puts the game in the background, the only state
        // in which this test expects a post.
        game.pause().stop();

        service.onMessageReceived(push("42"));
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("Raiders at the gate", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Shelter", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hc_default", shown.getChannelId());
        // The content view must be inflated from the library's custom notification layout, not
        // from a system template.
        assertEquals(com.beingame.zc.zombie.shelter.survival.lib.R.layout.notification_custom, shown.contentView.getLayoutId());
        // The tap intent must open the game activity and pass the params value, 3, on as an int
        // extra under the same NOTIFICATION_TYPE key.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HustleCastleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("NOTIFICATION_TYPE", -1));
        // The received counter is kept per type, so type 3 is counted under received_3, which
        // reads 1 after this single message.
        assertEquals(1, app.getSharedPreferences(PushNotificationStatistic.PREFERENCES, Context.MODE_PRIVATE)
                .getInt("received_3", 0));

        // Once the activity is restarted and resumed, the message with ref 43 must post nothing
        // under id 43.
        game.restart().resume();
        service.onMessageReceived(push("43"));
        assertNull(shadowOf(manager).getNotification(43));
    }
}

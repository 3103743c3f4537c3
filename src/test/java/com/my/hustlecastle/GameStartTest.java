/*
 * Robolectric test of game startup. It checks that the test runs under ZeroCityApplication, that
 * push notifications target HustleCastleActivity, and that the billing delegate is the engine's
 * Billing instance. It then starts the activity from a launcher intent carrying a shortcut extra.
 * The shortcut reaches the engine as a ShortcutPressed message, both at start and through
 * onNewIntent.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void gameActivityStartsThroughTheApplicationAndRelaysALauncherShortcut() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZeroCityApplication);
        assertSame(HustleCastleActivity.class, PushNotifications.activityClass);
        // The engine's billing delegate is set with the SDK, before the activity's onStart restores purchases.
        MRGSBillingDelegate delegate = MRGSBilling.getInstance().getDelegate();
        assertSame(Billing.instance, delegate);
        // The message list is cleared so that only messages sent during this activity start are
        // checked.
        UnityPlayer.sentMessages.clear();

        Intent shortcut = Intent.makeMainActivity(new android.content.ComponentName(
                RuntimeEnvironment.getApplication(), HustleCastleActivity.class))
                .putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "daily_bonus");
        HustleCastleActivity activity = Robolectric.buildActivity(HustleCastleActivity.class, shortcut).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(AndroidCoreActivity.isApplicationActive());
        assertTrue(UnityPlayer.sentMessages.contains("MainObject.ShortcutPressed(daily_bonus)"));

        UnityPlayer.sentMessages.clear();
        // onNewIntent is called directly on the running activity. The list was cleared just
        // before, so the shop message must be the first one sent.
        activity.onNewIntent(new Intent().putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "shop"));
        assertEquals("MainObject.ShortcutPressed(shop)", UnityPlayer.sentMessages.get(0));
    }
}

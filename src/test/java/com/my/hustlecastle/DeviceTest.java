/*
 * Robolectric test that starts HustleCastleActivity, then calls the static Device queries and
 * actions against Robolectric shadows set up for locale, storage, build fingerprint, package
 * features, vibrator and clipboard. It ends by pausing and stopping the activity to check that
 * AndroidCoreActivity tracks whether the application is active.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayerForActivityOrService.SynchronizationTimeout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void answersTheEnginesDeviceQueriesAndActions() {
        ActivityController<HustleCastleActivity> game = Robolectric.buildActivity(HustleCastleActivity.class).setup();
        HustleCastleActivity activity = game.get();
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals("AT", Device.getCountry());
        assertEquals("de", Device.getLanguage());
        assertEquals(35, Device.getAndroidVersion());
        ShadowStatFs.registerStats("/data/game", 100, 50, 512);
        // ShadowStatFs uses 4096-byte blocks, so 512 available blocks give 512 * 4096 / 1048576 =
        // 2.0. The result is therefore in megabytes and counts available blocks, not the 50 free
        // ones.
        assertEquals(512 * 4096 / (1024.0 * 1024.0), Device.getFreeSpace("/data/game"), 1e-9);

        assertFalse(Device.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu");
        assertTrue(Device.isEmulator());
        shadowOf(activity.getPackageManager()).setSystemFeature("org.chromium.arc", true);
        assertTrue(Device.isAndroidPC());

        assertTrue(Device.supportsVibro());
        Device.vibrate(4);
        assertArrayEquals(new long[]{0, 25, 25, 50}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        Device.vibrate(9);
        assertArrayEquals(new long[]{0, 50}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());

        Device.copyToSystemBuffer("SHELTER-42");
        // The main looper is idled before the clipboard is read, so any write posted to it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SHELTER-42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        Device.SetUnityTimeout(100, 200, 300);
        // Of the three timeouts passed, the second is the one checked as the SurfaceDetach
        // timeout.
        assertEquals(200, SynchronizationTimeout.SurfaceDetach.getTimeout());

        assertTrue(AndroidCoreActivity.isApplicationActive());
        game.pause().stop();
        assertFalse(AndroidCoreActivity.isApplicationActive());
    }
}

/*
 * Runs a traceroute to the loopback address, then runs one with no active network, and reads the
 * result message the engine receives each time. result idles the main looper and scans the
 * recorded messages up to 200 times, 50 ms apart, about 10 s in all. It returns null if no
 * SetTracerouteResult arrives.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracerouteTest {
    private static String result() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : UnityPlayer.sentMessages) {
                if (message.startsWith("MainObject.SetTracerouteResult(")) return message;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void tracesTheLocalHostAndReportsAMissingNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
        // Clearing first ensures that result finds this trace's message and not one from setup.
        UnityPlayer.sentMessages.clear();
        Traceroute.trace("127.0.0.1");
        String traced = result();
        // The report must begin with the target address and contain at least one " t: " entry.
        assertTrue(traced, traced.startsWith("MainObject.SetTracerouteResult(Ip: 127.0.0.1"));
        assertTrue(traced, traced.contains(" t: "));

        UnityPlayer.sentMessages.clear();
        // With no active network info, the only reply is the fixed "Network not available" text
        // instead of a route.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Traceroute.trace("127.0.0.1");
        assertEquals("MainObject.SetTracerouteResult(Network not available)", result());
    }
}

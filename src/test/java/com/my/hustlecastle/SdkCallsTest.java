/*
 * Calls the login and billing entry points the engine uses, then waits for their replies in
 * UnityPlayer.sentMessages. Before each test, setUp gives UnityPlayer a plain activity as its
 * current activity and clears the recorded messages. awaitMessage idles the main looper between
 * checks. It gives up after 200 × 25 ms, about 5 s, with the messages seen so far in the error.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import games.my.mrgs.MRGSUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The engine's calls into the SDK: login and purchases (no store here: unpaid). */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void loginSetsTheUserAndSendsAStableOpenUdid() throws Exception {
        // The first argument becomes the current user id, as the string "42".
        Authorization.authorize(42, true, true);
        String first = awaitMessage("MainObject.SetOpenUdid(");
        assertEquals("42", MRGSUsers.getInstance().getCurrentUserId());

        UnityPlayer.sentMessages.clear();
        // A second login as another user with other flags must send the very same OpenUdid
        // message, and that message must carry a non-empty value.
        Authorization.authorize(43, false, false);
        assertEquals(first, awaitMessage("MainObject.SetOpenUdid("));
        assertTrue(first.length() > "MainObject.SetOpenUdid()".length());
    }

    @Test
    public void productsComeBackBareAndPurchasesFailUnpaid() throws Exception {
        // Product ids are separated by semicolons, and with no store each product comes back with
        // only its sku.
        Billing.getProductsInfo("a;b");
        assertEquals("MainObject.LoadProductsDidFinished({\"products\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]})",
                awaitMessage("MainObject.LoadProductsDidFinished("));

        Billing.buy("a", "payload-1");
        assertTrue(awaitMessage("MainObject.PurchaseFail(").startsWith("MainObject.PurchaseFail("));
        // The failure reply carries the developer payload that was passed to buy.
        assertTrue(UnityPlayer.sentMessages.toString().contains("\"developerPayload\":\"payload-1\""));
    }

    private static String awaitMessage(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The scan works on a copy, so messages added during the loop do not change the list
            // being read.
            List<String> sent = new ArrayList<>(UnityPlayer.sentMessages);
            for (String m : sent) if (m.startsWith(prefix)) return m;
            Thread.sleep(25);
        }
        throw new AssertionError("no " + prefix + " in " + UnityPlayer.sentMessages);
    }
}

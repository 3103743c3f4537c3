/*
 * Tests how OpenUDID chooses an identifier and saves it through OpenUDIDStorage, and how
 * MRGSOpenUDIDService answers a Messenger request with the stored value. setUp clears both the
 * storage value and the OpenUdid user default before each test, so nothing stored by one test
 * reaches the next. The retrieve helper turns the asynchronous callback into a return value by
 * waiting on a latch while idling the main looper.
 */
package games.my.mrgs.internal.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import games.my.mrgs.MRGS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {
    private final OpenUDIDStorage storage = new OpenUDIDStorage();

    @Before
    public void setUp() {
        storage.setOpenUDID(null);
        MRGS.setUserDefaults("OpenUdid", null);
    }

    @Test
    public void storedIdComesFirstAndAnInvalidOneFallsThroughToTheDeviceId() throws Exception {
        storage.setOpenUDID("stored-udid");
        assertEquals("stored-udid", retrieve(new OpenUDID(storage)));

        // No ad or vendor id on this machine: ANDROID_ID is next, and it is then kept.
        storage.setOpenUDID("00000000-0000-0000-0000-000000000000");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", retrieve(new OpenUDID(storage)));
        // The fallback value is also written back to storage.
        assertEquals("a1b2c3d4e5f60718", storage.getOpenUDID());
    }

    @Test
    public void serviceAnswersABoundClientWithTheStoredUdid() throws Exception {
        storage.setOpenUDID("shared-udid");
        MRGSOpenUDIDService service = Robolectric.setupService(MRGSOpenUDIDService.class);
        AtomicReference<String> reply = new AtomicReference<>();
        Message request = Message.obtain(null, MRGSOpenUdidClient.WHAT_OPEN_UDID);
        // The reply handler runs on the main looper, so the idle call below is what delivers the
        // answer. The reply Bundle holds the id under the key udid.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> {
            reply.set(m.getData().getString("udid"));
            return true;
        }));
        // The IBinder from onBind is wrapped in a Messenger so that the WHAT_OPEN_UDID request
        // goes straight to the service.
        new Messenger(service.onBind(new Intent())).send(request);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shared-udid", reply.get());
    }

    private static String retrieve(OpenUDID openUDID) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> id = new AtomicReference<>();
        openUDID.retrieveOpenUDID(RuntimeEnvironment.getApplication(), value -> {
            id.set(value);
            done.countDown();
        });
        // Waits at most 400 rounds of 25 ms each (about 10 s) and idles the main looper between
        // waits, in case the callback is posted there. If no value arrives, the null result fails
        // the assertion.
        for (int i = 0; i < 400 && !done.await(25, TimeUnit.MILLISECONDS); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(id.get());
        return id.get();
    }
}

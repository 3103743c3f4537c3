/*
 * Checks that the SDK is initialized from the application's settings before the test body runs,
 * with the test application as its context and 1000 as its app id. A newly set-up activity must
 * become the current one. The first session must then reach StandinServer and bring back a remote
 * config. The server is started before each test and stopped after it.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void applicationStartsTheSdkFromItsSettingsAndTheFirstSessionReachesTheServer() throws Exception {
        // The test makes no start call, so initialization has to happen during application
        // startup.
        MRGService service = MRGService.getInstance();
        assertTrue(service.isInitialized());
        assertSame(RuntimeEnvironment.getApplication(), MRGService.getAppContext());
        assertEquals("1000", MRGSApplication.getInstance().getAppId());
        assertEquals(MRGSPlatform.ANDROID, ((MRGServiceImpl) service).getPlatform());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, service.getCurrentActivity());
        // Polls at most 100 times, 50 ms apart, idling the main looper on each pass, which gives
        // the remote config about 5 s to arrive.
        for (int i = 0; i < 100 && MRGSRemoteConfig.getInstance().getLatestConfig() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The run request's path carries the same app id, 1000.
        assertTrue(StandinServer.requests().contains("POST /application/run/1000"));
        assertNotNull(MRGSRemoteConfig.getInstance().getLatestConfig().getShowcaseConfig());
        // Server time and local Unix time may differ by at most 2: for example, 1000 against 1002
        // passes and 1000 against 1003 fails.
        assertTrue(Math.abs(service.getServerTime() - MRGS.timeUnix()) <= 2);
    }
}

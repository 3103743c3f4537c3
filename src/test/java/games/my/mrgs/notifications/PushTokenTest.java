/*
 * Checks that the push messaging singleton, once set to a platform with init and then given the
 * application through initialize, hands out token info through the getToken callback. Both tests
 * keep that order of calls before asking for a token. For Huawei, two calls in a row must give the
 * same non-empty token tagged "huawei". For Android, the token tagged "google" must also be the
 * newest value replayed by the core bus's Firebase token stream.
 */
package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.bus.CoreDelegates;
import games.my.mrgs.notifications.internal.MRGSPushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushTokenTest {

    @Test
    public void huaweiPlatformGivesAStableHuaweiToken() {
        Application app = RuntimeEnvironment.getApplication();
        MRGSPushMessaging.init(MRGSPlatform.HUAWEI);
        MRGSPushMessaging.getInstance().initialize(app);
        AtomicReference<PushTokenInfo> first = new AtomicReference<>();
        AtomicReference<PushTokenInfo> second = new AtomicReference<>();
        // Both callbacks are read without running the looper, so this test expects the Huawei path
        // to answer at once.
        MRGSPushMessaging.getInstance().getToken(first::set);
        MRGSPushMessaging.getInstance().getToken(second::set);

        assertEquals("huawei", first.get().getPlatform());
        assertFalse(first.get().getToken().isEmpty());
        assertEquals(first.get().getToken(), second.get().getToken());
    }

    @Test
    public void firebaseTokenReachesTheBus() {
        MRGSPushMessaging.init(MRGSPlatform.ANDROID);
        MRGSPushMessaging.getInstance().initialize(RuntimeEnvironment.getApplication());
        AtomicReference<PushTokenInfo> token = new AtomicReference<>();
        MRGSPushMessaging.getInstance().getToken(token::set);
        // Running the main looper lets any callback posted to it reach the reference before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("google", token.get().getPlatform());
        List<String> bus = CoreDelegates.INSTANCE.getOnFirebasePushTokenChanged().getReplayCache();
        // Only the last replayed value is compared, so tokens left in the cache by earlier runs do
        // not matter.
        assertEquals(token.get().getToken(), bus.get(bus.size() - 1));
    }
}

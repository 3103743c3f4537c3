package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.notifications.internal.MRGSPushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;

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
        MRGSPushMessaging.getInstance().getToken(first::set);
        MRGSPushMessaging.getInstance().getToken(second::set);

        assertEquals("huawei", first.get().getPlatform());
        assertFalse(first.get().getToken().isEmpty());
        assertEquals(first.get().getToken(), second.get().getToken());
    }
}

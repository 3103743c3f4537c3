package games.my.mrgs.advertising;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.MRGSAdvertImpl;

import java.lang.ref.Reference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

/** Shared steps of the ads and showcase tests: the SDK against the stand-in server, waiting. */
public final class AdsTests {
    private AdsTests() {
    }

    public static void startSdk() throws Exception {
        StandinServer.start();
        MRGService.start(RuntimeEnvironment.getApplication());
        // The notification prompt was answered on an earlier start, so none opens over the ads.
        games.my.mrgs.MRGS.setUserDefaults("games.my.mrgs.notifications.post_permission_was_requested_on_start", true);
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** Loads the slot's campaign as the rewarded-ad adapter does; "loaded" or "error". */
    public static String load(MRGSAdvertImpl slot) {
        AtomicReference<String> result = new AtomicReference<>();
        slot.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded() {
                result.set("loaded");
            }

            @Override
            public void onAdvertisingLoadingError() {
                result.set("error");
            }
        });
        slot.loadContent();
        await(() -> result.get() != null);
        // The response handler holds the slot weakly: keep it until its answer.
        Reference.reachabilityFence(slot);
        return result.get();
    }
}

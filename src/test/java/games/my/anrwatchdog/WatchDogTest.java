/*
 * Robolectric tests of the ANR watchdog. The first test lets the androidx startup provider start
 * the watchdog thread and then reconfigures that same thread through Controller with a recording
 * handler. It then blocks the main thread and expects exactly one warning followed by one ANR,
 * before disabling the watchdog. The second test names two parked threads alike and checks that
 * ErrorDataCollector's cause chain, led by the main thread, includes both of them.
 */
package games.my.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import games.my.anrwatchdog.errors.SerializedStackTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
    @Test
    public void startsThroughAndroidxStartupThenWarnsAndReportsAStalledMainThreadOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the system does with the manifest's startup provider when the process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The provider has already created and started the watchdog, which Controller now returns.
        WatchDog started = Controller.getWatchDog();
        assertTrue(started.isAlive());

        List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());
        // The handler records each callback as a string, with the ANR entry noting whether the
        // duration reached 600.
        Controller.enableWatchDog(false, 600, 200, 20, new IANRHandler() {
            @Override
            public boolean OnANR(long duration) {
                events.add("anr " + (duration >= 600));
                return true;
            }

            @Override
            public void OnWarnANR() {
                events.add("warn");
            }
        });
        // Enabling the watchdog again keeps the thread that is already running rather than
        // starting a second one.
        assertEquals(started, Controller.getWatchDog());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500); // the main thread (this one) answers nothing meanwhile
        for (int i = 0; i < 500 && events.size() < 2; i++) Thread.sleep(20); // a loaded machine may report later
        // The exact list requires one warning before one ANR and no repeat of either during the
        // stall.
        assertEquals(List.of("warn", "anr true"), new ArrayList<>(events));

        // Runs main-looper work queued during the stall before the watchdog is disabled.
        shadowOf(Looper.getMainLooper()).idle();
        Controller.disableWatchDog();
        // After disabling, Controller returns no watchdog.
        assertEquals(null, Controller.getWatchDog());
    }

    @Test
    public void collectsEveryThreadOfTheReportedNameEvenWhenNamesRepeat() throws Exception {
        // release keeps both threads alive, and waiting reaches zero once both have started
        // running.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch waiting = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            new Thread(() -> {
                waiting.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }, "UnityMain").start();
        }
        waiting.await();
        // Gives both threads time to park in release.await before their stacks are collected.
        Thread.sleep(100);
        int unityThreads = 0;
        SerializedStackTrace chain = ErrorDataCollector.CollectData("UnityMain", false);
        // The chain starts with the main thread; the loop counts the causes whose message begins
        // with the requested name.
        assertTrue(chain.getMessage().startsWith(Looper.getMainLooper().getThread().getName() + " (state = "));
        for (Throwable t = chain; t != null; t = t.getCause()) {
            if (t.getMessage().startsWith("UnityMain (state = ")) unityThreads++;
        }
        // Releases the threads before the assertion, so they end even when it fails.
        release.countDown();
        assertEquals(2, unityThreads);
    }
}

/*
 * Keeps one process-wide supervisor runnable and its thread behind synchronized static methods.
 * Start creates the runnable, or reconfigures and resumes it, and starts a daemon thread when none
 * is alive. The setters reach the runnable only once it exists. LogError writes to logcat and
 * passes the message on to the reporter while the reporter is ready.
 */
package games.my.heart.anrwatchdog;

import android.os.Looper;
import android.util.Log;

/**
 * Engine-facing entry of the main-looper supervisor: Start runs ANRSupervisorRunnable on its own
 * thread, pinging the main looper; each stall it logs goes to the reporter as well.
 */
public class ANRSupervisor {
    private static final String TAG = "ANRSupervisor";
    private static ANRSupervisorRunnable sSupervisor;
    private static Thread sThread;
    /**
     * Volatile, and each user reads it once into a local, because SetReporter is not synchronized
     * and may swap it while Start or LogError run.
     */
    private static volatile IANRReporter sReporter;

    public static void SetReporter(IANRReporter reporter) {
        sReporter = reporter;
    }

    /**
     * A later Start keeps the same runnable, applies the new timeout and interval, and resumes it,
     * so Stop and then Start reuse the runnable rather than replace it.
     */
    public static synchronized void Start(int timeoutMs, int checkIntervalMs) {
        if (sSupervisor == null) {
            sSupervisor = new ANRSupervisorRunnable(Looper.getMainLooper(), timeoutMs, checkIntervalMs);
        } else {
            sSupervisor.SetCheckSettings(timeoutMs, checkIntervalMs);
            sSupervisor.Resume();
        }
        // A thread is started only when the previous one has ended, so repeated Start calls never
        // run two threads on the same runnable.
        if (sThread == null || !sThread.isAlive()) {
            sThread = new Thread(sSupervisor, "ANRSupervisor");
            sThread.setDaemon(true);
            sThread.start();
        }
        IANRReporter reporter = sReporter;
        // isReady returns a Boolean object; Boolean.TRUE.equals treats null as not ready instead
        // of failing on unboxing.
        if (reporter != null && Boolean.TRUE.equals(reporter.isReady())) {
            reporter.sendCachedErrors();
        }
    }

    public static synchronized void Stop() {
        if (sSupervisor != null) {
            sSupervisor.Stop();
        }
    }

    /**
     * Before the first Start there is no runnable, and that counts as stopped.
     */
    public static synchronized boolean IsStopped() {
        return sSupervisor == null || sSupervisor.IsStopped();
    }

    public static synchronized void SetContext(String context) {
        // A setting given before the first Start is dropped, not kept for later.
        if (sSupervisor != null) sSupervisor.SetContext(context);
    }

    public static synchronized void SetCollectStackTrace(boolean withTrace) {
        if (sSupervisor != null) sSupervisor.SetCollectStackTrace(withTrace);
    }

    public static synchronized void SetForceTerminateOnAnr(boolean enabled) {
        if (sSupervisor != null) sSupervisor.SetForceTerminateOnAnr(enabled);
    }

    public static synchronized void SetQuitGameOnGmsAnr(boolean enabled) {
        if (sSupervisor != null) sSupervisor.SetQuitGameOnGmsAnr(enabled);
    }

    public static synchronized void SetLogOnAnr(boolean enabled) {
        if (sSupervisor != null) sSupervisor.SetLogOnAnr(enabled);
    }

    public static synchronized void SetLogWaitDelay(int delayMs) {
        if (sSupervisor != null) sSupervisor.SetLogWaitDelay(delayMs);
    }

    static void Log(String message) {
        Log.d(TAG, message);
    }

    static void LogError(String message) {
        Log.e(TAG, message);
        // When no reporter is set or it is not ready, the message reaches logcat only.
        IANRReporter reporter = sReporter;
        if (reporter != null && Boolean.TRUE.equals(reporter.isReady())) {
            reporter.trackError(new Exception(message));
        }
    }
}

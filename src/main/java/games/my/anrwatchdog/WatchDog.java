package games.my.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

/**
 * Watches the main thread: posts a tick to it and, every poll interval, checks whether the tick
 * has run. Once a pending tick is older than the warning time the interceptor decides: a positive
 * answer waits that many ms more before asking again, 0 reports the stall to the error handler.
 * A stall is reported once; watching goes on after the main thread answers again.
 */
public class WatchDog extends Thread {
    public interface ANRInterceptor {
        /**
         * @return ms to wait before asking again, or 0 to report the ANR now
         */
        long intercept(long duration);
    }

    public interface ANRErrorHandler {
        void onAppNotResponding(ANRError error, long duration);
    }

    private final IAppActivity _appActivity;
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private volatile long _anrTimeout = 5000;
    private volatile long _warnTime = 5000;
    private volatile long _pollInterval = 100;
    private volatile String _threadNamePrefix;
    private volatile boolean _killApp;
    private volatile String _anrContext;
    private volatile ANRInterceptor _interceptor = duration -> Math.max(0, _anrTimeout - duration);
    private volatile ANRErrorHandler _errorHandler = (error, duration) -> Log.e("ANR WatchDog", "ANR", error);

    /** Start of the pending tick in ms, 0 when the main thread has run the last one. */
    private volatile long _tickPostedAt;
    private final Runnable _ticker = () -> _tickPostedAt = 0;

    public WatchDog(IAppActivity appActivity) {
        super("|ANR-WatchDog|");
        setDaemon(true);
        _appActivity = appActivity;
    }

    public WatchDog setTimes(long anrTimeout, long warnTime, long pollInterval) {
        _anrTimeout = anrTimeout;
        _warnTime = warnTime;
        _pollInterval = pollInterval;
        return this;
    }

    public WatchDog setReportThreadNamePrefix(String prefix) {
        _threadNamePrefix = prefix;
        return this;
    }

    public WatchDog setKillApp(boolean killApp) {
        _killApp = killApp;
        return this;
    }

    public WatchDog setInterceptor(ANRInterceptor interceptor) {
        _interceptor = interceptor;
        return this;
    }

    public WatchDog setAnrErrorHandler(ANRErrorHandler handler) {
        _errorHandler = handler;
        return this;
    }

    public void setAnrContext(String context) {
        _anrContext = context;
    }

    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }

    @Override
    public void run() {
        long askAfter = 0; // 0: at the warning time
        boolean reported = false;
        while (!isInterrupted()) {
            if (_appActivity.isApplicationInactive()) {
                // A paused application is not hanging; the clock starts again when it is back.
                _appActivity.waitForApplicationActive();
                _tickPostedAt = 0;
            }
            if (_tickPostedAt == 0) {
                askAfter = 0;
                reported = false;
                _tickPostedAt = now();
                _uiHandler.post(_ticker);
            }
            try {
                Thread.sleep(_pollInterval);
            } catch (InterruptedException e) {
                return;
            }
            long postedAt = _tickPostedAt;
            if (postedAt == 0 || reported) {
                continue;
            }
            long duration = now() - postedAt;
            if (duration < (askAfter > 0 ? askAfter : _warnTime)) {
                continue;
            }
            long extraWait = _interceptor.intercept(duration);
            if (extraWait > 0) {
                askAfter = duration + extraWait;
                continue;
            }
            reported = true;
            String context = _anrContext;
            String message = "Application Not Responding for at least " + duration + " ms"
                    + (context != null ? ". Context: " + context : "");
            Log.w("ANR WatchDog", message);
            _errorHandler.onAppNotResponding(
                    new ANRError(message, ErrorDataCollector.CollectData(_threadNamePrefix, false)),
                    duration);
        }
    }
}

/*
 * Static entry point that holds one WatchDog, the reporter registry and the application context.
 * enableWatchDog creates or reconfigures the watchdog and wires two lambdas: an interceptor that
 * decides how long to keep waiting, and an error handler. The handler either saves the error and
 * kills the process, or reports it through the registry. reportSavedAnrs later sends the errors
 * saved by the killing path. setContext must run before saving or loading so Dumper has a
 * directory.
 */
package games.my.anrwatchdog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

import java.util.ArrayList;

/**
 * Контроллер AnrWatchdog'a, необходимо осуществлять настройку и запуск вочдога здесь
 */
public final class Controller {
    private static WatchDog _watchDog;
    private static AnrReporterRegistry _registry = new AnrReporterRegistry();
    @SuppressLint("StaticFieldLeak")
    private static Context _context;

    /**
     * Создаёт слушатель жизненного цикла приложения (если его ещё нет) и помечает
     * приложение как активное.
     */
    public static void startActivityLifecycleListener() {
        Log.d("ANR WatchDog", "startActivityLifecycleListener");
        try {
            AppLifecycleListener.instance().setApplicationActive(true);
        }
        catch (Exception e){
            Log.w("ANR WatchDog", "The call startActivityLifecycleListener() failed ", e);
        }
    }

    public static void setContext(Context context){
        // Kept for the whole process because Dumper needs it; with a null context, saving and
        // loading give up with a log entry.
        _context = context;
    }

    public static void enableWatchDog() {
        // Defaults are a 4500 ms timeout, a warning at 3500 ms, a 50 ms poll and no kill. The
        // handler never claims the ANR, so every ANR goes to the registry.
        enableWatchDog(false, 4500, 3500,
                50, new IANRHandler() {
            @Override
            public boolean OnANR(long duration) {
                return false;
            }

            @Override
            public void OnWarnANR() {

            }
        });
    }
    /**
     * Инициализация вочдога. Если вочдог уже запущен, у него только обновляются параметры.
     *
     * @param killApp      при ANR сохранить ошибку на диск и завершить процесс вместо
     *                     отправки отчёта
     * @param anrTimeout   таймаут ANR в мс
     * @param warnTime     время предупреждения в мс; после предупреждения вочдог ждёт
     *                     ещё anrTimeout - warnTime мс
     * @param pollInterval интервал в мс, передаваемый вочдогу
     * @param anrHandler   обработчик; если OnANR() вернул true, ANR считается обработанным
     */
    public static void enableWatchDog(boolean killApp, long anrTimeout,
                                      long warnTime, long pollInterval, IANRHandler anrHandler) {
        if (_watchDog == null) {
            Log.d("ANR WatchDog", "Initializing and starting WatchDog");
            _watchDog = new WatchDog(AppLifecycleListener.instance());
        } else {
            Log.w("ANR WatchDog", "Watchdog is already running. Will just setup the new params.");
        }
        // The setters run even when the watchdog already exists, so a second call passes new
        // timings and new lambdas to the existing instance.
        _watchDog.setTimes(anrTimeout, warnTime, pollInterval)
                .setReportThreadNamePrefix("UnityMain")
                .setKillApp(killApp)
                .setInterceptor(duration -> {
                    Log.d("ANR WatchDog", "ANR interceptor duration: " + duration);
                    Log.d("ANR WatchDog", "ANR interceptor initial timeout: " + anrTimeout);
                    // Example with the defaults: a first stall reported at 3500 ms is below 4500,
                    // so OnWarnANR fires and 1000 ms more is requested. A duration of 4500 or more
                    // returns 0.
                    if (duration >= anrTimeout) {
                        return 0;
                    } else {
                        anrHandler.OnWarnANR();
                        var timeToWait = anrTimeout - warnTime;
                        Log.w("ANR WatchDog", "Possible ANR. Waiting " + timeToWait + " ms more before the crash.");
                        return timeToWait;
                    }
                })
                .setAnrErrorHandler((error, duration) -> {
                    Log.e("ANR WatchDog", "App is not responding", error);
                    // обработчик приложения может сам обработать ANR
                    if (!anrHandler.OnANR(duration)) {
                        if (killApp) {
                            // запишем ошибку
                            Dumper.saveAnr(error, _context);
                            Log.w("ANR WatchDog", "Killing the process");
                            //убиваем приложение
                            android.os.Process.killProcess(android.os.Process.myPid());
                            Log.w("ANR WatchDog", "Exiting the application");
                            // выйдем из приложения
                            System.exit(0);
                        }
                        else {
                            _registry.report(error);
                        }
                    }
                });
        // The thread is started only when it is not alive, so repeated enable calls on a running
        // watchdog do not start it again.
        if (!_watchDog.isAlive()) {
            _watchDog.start();
        }
    }

    public static boolean reportSavedAnrs(){
        // With no active reporter, the saved files stay on disk and false tells the caller to try
        // again later. It returns true even when nothing was saved.
        if(_registry.hasActive()) {
            // Отправим все ошибки прошлого раза
            Log.d("ANR WatchDog", "Loading previous ANRs if any.");
            // Loading deletes each file it reads, so a saved error is sent at most once; a null
            // result means there is no directory or no files.
            var errors = Dumper.loadAnrs(_context);
            int count = errors != null ? errors.size() : 0;
            Log.d("ANR WatchDog", "Loaded " + Integer.toString(count) + " errors.");
            if(count > 0) {
                for (ANRError error : errors) {
                    _registry.report(error);
                    Log.d("ANR WatchDog", "ANR registered from the last session", error);
                }
            }
            return true;
        }
        else {
            Log.d("ANR WatchDog", "No active ANR reporters are available yet." +
                    "No saved ANRs will be reported.");
            return false;
        }
    }

    public static void disableWatchDog() {
        if(_watchDog != null) {
            Log.d("ANR WatchDog", "Watchdog stopped");
            _watchDog.interrupt();
            // Clearing the field makes the next enableWatchDog build a new watchdog instead of
            // reconfiguring the interrupted one.
            _watchDog = null;
        }
    }

    public static long causeAnr() {
        long anrTime = 9500L;
        Log.d("ANR WatchDog", "Causing ANR");
        // Blocks the main thread for 9500 ms, more than twice the default timeout; the returned
        // duration tells callers how long the freeze lasts.
        new Handler(Looper.getMainLooper()).post(()->{
            try {
                Thread.sleep(anrTime);
            } catch (InterruptedException e) {
                Log.e("ANR WatchDog", "Can't cause ANR", e);
            }
        });
        return anrTime;
    }

    public static void anrOnNextRun() {
        ANRWatchdogInitializerTest.causeAnrOnNextStart(_context);
    }

    public static WatchDog getWatchDog() {
        return _watchDog;
    }

    public static void setAnrContext(String context){
        if(_watchDog != null)
            _watchDog.setAnrContext(context);
    }
}

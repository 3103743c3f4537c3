/*
 * Tracks whether the app is in the foreground using the process-wide lifecycle, and lets a
 * background thread block until it is. A single lazily created instance registers itself as an
 * observer. onStart and onStop flip the flag, and setApplicationActive wakes every thread waiting
 * in waitForApplicationActive.
 */
package games.my.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AppLifecycleListener implements DefaultLifecycleObserver, IAppActivity {
    private static AppLifecycleListener _instance = null;

    public static AppLifecycleListener instance(){
        if(_instance == null){
            _instance = new AppLifecycleListener();
            Log.d("ANR WatchDog", "Created lifecycle listener");
            Looper mainLooper = Looper.getMainLooper();
            Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
            // androidx lifecycle observers must be added on the main thread. Adding directly when
            // already on it avoids posting to the looper this very thread would then block, which
            // would deadlock.
            if(mainLooper.isCurrentThread()){
                lifecycle.addObserver(_instance);
            }
            else {
                FutureTask<Void> task = new FutureTask<>(() -> {
                    lifecycle.addObserver(_instance);
                    return null;
                });
                // From another thread, the registration is posted to the main looper and
                // task.get() blocks until it has run, so the returned instance is already
                // observing.
                new Handler(mainLooper).post(task);
                try {
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
            Log.d("ANR WatchDog", "Added lifecycle listener");
        }
        return _instance;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        setApplicationActive(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        setApplicationActive(false);
    }

    /**
     * Starts false, so waiters block until onStart or an explicit setApplicationActive(true).
     */
    private boolean mApplicationActive;

    @Override
    public boolean isApplicationInactive() {
        return !mApplicationActive;
    }

    private final Object notifyMutex = new Object();
    @Override
    public void waitForApplicationActive() {
        synchronized (notifyMutex) {
            // The loop re-checks after every wake-up, because notifyAll also fires when the app is
            // set inactive; an interrupt is logged and the wait resumes.
            while(isApplicationInactive()) {
                try {
                    Log.d("ANR WatchDog", "waitForActiveApplication started");
                    notifyMutex.wait();
                    Log.d("ANR WatchDog", "waitForActiveApplication ended");
                } catch (InterruptedException e) {
                    Log.w("ANR WatchDog", "Failed to wait for application activation", e);
                }
            }
        }
    }

    public void setApplicationActive(boolean active) {
        Log.d("ANR WatchDog", "Set app active: " + active);
        mApplicationActive = active;
        synchronized (notifyMutex) {
            notifyMutex.notifyAll();
        }
    }
}

/*
 * Runs at app startup through androidx Startup: it stores the context used for saving ANRs, marks
 * the app active before any process lifecycle event has arrived, then starts the watchdog with
 * default settings.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class ANRWatchdogInitializer implements Initializer<Void> {

    @Override
    @NonNull
    public Void create(@NonNull Context context) {
        Log.d("ANR WatchDog", "Initializing ANR WatchDog on startup");
        Controller.setContext(context);
        AppLifecycleListener.instance().setApplicationActive(true);
        Controller.enableWatchDog();
        return null;
    }

    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        // Process lifecycle must be initialized first because AppLifecycleListener.instance()
        // reads ProcessLifecycleOwner.
        return Collections.singletonList(ProcessLifecycleInitializer.class);
    }
}

/*
 * Follows the app's activities through the Application callbacks. It keeps a weak reference to the
 * latest created, started or resumed activity and counts the started ones. When the count goes
 * from 0 to 1 every listener gets onAppStarted, and when it falls back to 0 they get onAppStopped.
 * Each resume is passed on as onActivityResumed. Nothing is tracked until register has been called
 * with the Application. Listeners sit in a copy-on-write list, so adding one during a dispatch
 * does not disturb the loop.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the activities: the current one, and when the app comes to the foreground (first start)
 * or leaves it (last stop).
 */
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onAppStarted(@NonNull Activity activity);

        void onAppStopped(@NonNull Activity activity);

        void onActivityResumed(@NonNull Activity activity);
    }

    private static final LifecycleWatcher INSTANCE = new LifecycleWatcher();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Held weakly so that this static singleton does not keep an activity alive.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private int started;
    private Application registered;

    @NonNull
    public static LifecycleWatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(@NonNull Application application) {
        // Registering the same Application twice is a no-op, so the callbacks never arrive
        // doubled. A different Application replaces the old one, and the count and current
        // activity are reset.
        if (registered == application) return;
        if (registered != null) registered.unregisterActivityLifecycleCallbacks(this);
        registered = application;
        started = 0;
        current = new WeakReference<>(null);
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(@NonNull Listener listener) {
        // A listener already present (by equals) is not added again.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return current.get();
    }

    public boolean isAppStarted() {
        return started > 0;
    }

    /** A snapshot for the self-diagnostics. */
    @NonNull
    public String dump() {
        Activity a = current.get();
        return "registered=" + (registered != null) + ", started=" + started + ", current=" + (a != null ? a.getClass().getName() : "null");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
        // Post-increment means only a start seen while the count is 0 reports the app start. For
        // example, A starts (0→1, event), then B starts over it (1→2, no event).
        if (started++ == 0) {
            for (Listener l : listeners) l.onAppStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
        for (Listener l : listeners) l.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The started > 0 guard keeps the count from going negative, for instance after register
        // reset it to 0. For example, B stops (2→1, no event), then A stops (1→0, event).
        if (started > 0 && --started == 0) {
            for (Listener l : listeners) l.onAppStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The reference is cleared only if the destroyed activity is still the current one, so
        // destroying a background activity keeps the front one.
        if (current.get() == activity) current = new WeakReference<>(null);
    }
}

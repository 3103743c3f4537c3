/*
 * The process-wide lifecycle watcher holds an atomic activity counter, the current activity, a
 * support service holder and a volatile session. register hooks an ActivityLifecycleObserver for
 * this watcher into the Application.
 */
package games.my.support.internal;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

public final class LifecycleWatcher2 extends LifecycleWatcherHolder {

    public final static String TAG = "MG" + LifecycleWatcher2.class.getSimpleName();

    public final AtomicInteger activityCounter = new AtomicInteger(0);

    public Activity currentActivity;
    public SupportServiceHolder supportHolder;

    public volatile SupportSession session = null;

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(this));
    }

}

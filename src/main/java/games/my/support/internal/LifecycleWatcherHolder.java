/*
 * Lazily creates the single LifecycleWatcher2 under a class lock with double-checked locking. The
 * volatile field publishes it to threads that skip the lock.
 */
package games.my.support.internal;

public abstract class LifecycleWatcherHolder {

    public static LifecycleWatcherHolder getInstance() {
        if (instance == null) {
            synchronized (LifecycleWatcherHolder.class) {
                if (instance == null) {
                    instance = new LifecycleWatcher2();
                }
            }
        }

        return instance;
    }

    public static volatile LifecycleWatcher2 instance = null;
}

/*
 * Public entry point of the support SDK: an abstract API for initializing with a user id, showing
 * the support widget in an activity, registering providers and tracking unread tickets.
 * getInstance lazily creates the one shared object, which is always an MGSupportImpl, using
 * double-checked locking on the volatile instance field. Unread-count changes are reported per
 * user id through OnUnreadTicketsChangedListener.
 */
package games.my.support;

import android.app.Activity;
import android.content.Context;

import games.my.support.function.Consumer;
import games.my.support.internal.MGSupportImpl;
import games.my.support.provider.MGProvider;

/**
 * Support SDK singleton
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class MGSupport {

    /**
     * @return the shared {@code games.my.support.internal.MGSupportImpl} instance
     */
    public static MGSupport getInstance() {
        // The volatile field is read once into a local, so the common path after creation costs
        // one volatile read and no lock.
        MGSupportImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MGSupport.class) {
                localInstance = instance;
                // The second check under the class lock ensures two threads that both saw null
                // still create only one instance.
                if (localInstance == null) {
                    instance = localInstance = new MGSupportImpl();
                }
            }
        }
        return localInstance;
    }

    abstract public void initialize(Context context, String userId);

    abstract public void initialize(Context context, String userId, MGSupportParams params);

    abstract public boolean isInitialized();

    abstract public void setUserId(String userId);

    abstract public String getUserId();

    abstract public void show(Activity activity);

    abstract public void show(Activity activity, Consumer<MGException> onError);

    abstract public void show(Activity activity, MGSupportWidgetConfig config);

    abstract public void show(Activity activity, MGSupportWidgetConfig config, Consumer<MGException> onError);

    abstract public <T> boolean registerProvider(MGProvider<T> provider);

    abstract public int getUnreadTicketsCount();

    abstract public void setOnUnreadTicketsChangedListener(OnUnreadTicketsChangedListener listener);

    public interface OnUnreadTicketsChangedListener {

        /**
         * @param userId       - the {@code userId} for which the update occurred
         * @param unreadCount  - number of unread tickets
         */
        void onUnreadTicketsChanged(String userId, int unreadCount);
    }

    // Being volatile, a fully constructed instance is visible to threads taking the unlocked path
    // in getInstance.
    public static volatile MGSupportImpl instance = null;
}

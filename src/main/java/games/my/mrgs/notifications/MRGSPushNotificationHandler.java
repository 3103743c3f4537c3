/*
 * Keeps one shared wrapper for the app's remote notification delegate, and declares the delegate
 * and listener interfaces. Each wrapper stands between its caller and the app's object, so the app
 * can set, replace or clear its object at any time. The wrappers read the volatile target once and
 * forward to it when one is set; otherwise they drop the call. The notification center holds the
 * group and permission wrappers for the app.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the app's notification delegates and the wrappers the notification center keeps, so a
 * delegate can be set or replaced at any time.
 */
public final class MRGSPushNotificationHandler {

    /**
     * A single static wrapper, created once. getDelegate always returns this same object, so a
     * reference taken early still reaches whatever delegate was set last.
     */
    private static final MRGSPushNotificationDelegateWrappter remoteDelegate = new MRGSPushNotificationDelegateWrappter();

    private MRGSPushNotificationHandler() {
    }

    @NonNull
    public static MRGSPushNotificationDelegate getDelegate() {
        return remoteDelegate;
    }

    /**
     * Passing null clears the target. Notifications that arrive afterwards are dropped rather than
     * failing.
     */
    public static void setDelegate(@Nullable MRGSPushNotificationDelegate delegate) {
        remoteDelegate.setDelegate(delegate);
    }

    /**
     * Hears notifications the app shows.
     */
    public interface MRGSPushNotificationDelegate {
        void receivedNotification(@NonNull MRGSPushNotification notification);
    }

    /**
     * A delegate for notification groups; the center keeps it for the app.
     */
    public interface MRGSPushNotificationGroupDelegate {
    }

    /**
     * Asked before a notification is shown; false keeps it hidden.
     */
    public interface OnShouldShowNotificationListener {
        boolean shouldShowNotification(@NonNull MRGSPushNotification notification);
    }

    /**
     * The remote delegate handed out by getDelegate. Calls to it are forwarded to the app's
     * current delegate.
     */
    public static final class MRGSPushNotificationDelegateWrappter implements MRGSPushNotificationDelegate {
        @Nullable
        private volatile MRGSPushNotificationDelegate delegate;

        public void setDelegate(@Nullable MRGSPushNotificationDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void receivedNotification(@NonNull MRGSPushNotification notification) {
            // The volatile field is copied into a local once. A concurrent setDelegate(null)
            // between the null check and the call therefore can't cause a NullPointerException.
            MRGSPushNotificationDelegate current = delegate;
            if (current != null) {
                current.receivedNotification(notification);
            }
        }
    }

    /**
     * Only stores the group delegate. The interface has no methods, so there is nothing to
     * forward.
     */
    public static final class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationGroupDelegate {
        @Nullable
        private volatile MRGSPushNotificationGroupDelegate delegate;

        public void setDelegate(@Nullable MRGSPushNotificationGroupDelegate delegate) {
            this.delegate = delegate;
        }
    }

    /**
     * Same pattern as the delegate wrapper. PostPermissionResultReceiver calls it with the
     * prompt's answer, and the answer is lost when no listener is set at that moment.
     */
    public static final class MRGSNotificationPermissionListenerWrapper implements MRGSNotificationPermissionListener {
        @Nullable
        private volatile MRGSNotificationPermissionListener listener;

        public void setListener(@Nullable MRGSNotificationPermissionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGrandNotificationsResult(boolean granted) {
            MRGSNotificationPermissionListener current = listener;
            if (current != null) {
                current.onGrandNotificationsResult(granted);
            }
        }
    }
}

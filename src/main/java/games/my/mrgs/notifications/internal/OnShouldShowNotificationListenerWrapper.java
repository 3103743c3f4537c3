package games.my.mrgs.notifications.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.notifications.MRGSPushNotificationHandler;

/**
 * Holds the app's show listener; the notification center hands it out and replaces it.
 */
public final class OnShouldShowNotificationListenerWrapper {
    @Nullable
    private volatile MRGSPushNotificationHandler.OnShouldShowNotificationListener base;

    @Nullable
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getBase() {
        return base;
    }

    public void setBase(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener base) {
        this.base = base;
    }
}

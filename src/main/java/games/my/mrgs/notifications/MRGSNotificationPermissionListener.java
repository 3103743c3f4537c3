package games.my.mrgs.notifications;

/**
 * Hears the result of a notification permission request.
 */
public interface MRGSNotificationPermissionListener {
    void onGrandNotificationsResult(boolean granted);
}

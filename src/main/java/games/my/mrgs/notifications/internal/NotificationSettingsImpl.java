/*
 * An immutable snapshot of the notification permission state. It holds an authorization status and
 * whether Android advises showing a rationale before asking again. Both values are fixed when it
 * is built and read back unchanged.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.notifications.MRGSNotificationCenter;

final class NotificationSettingsImpl implements MRGSNotificationCenter.MRGSNotificationSettings {
    @NonNull
    private final AuthorizationStatus status;
    private final boolean shouldShowRationale;

    NotificationSettingsImpl(@NonNull AuthorizationStatus status, boolean shouldShowRationale) {
        this.status = status;
        this.shouldShowRationale = shouldShowRationale;
    }

    @NonNull
    @Override
    public AuthorizationStatus getAuthorizationStatus() {
        return status;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return shouldShowRationale;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSNotificationSettings{status=" + status + ", shouldShowRationale=" + shouldShowRationale + "}";
    }
}

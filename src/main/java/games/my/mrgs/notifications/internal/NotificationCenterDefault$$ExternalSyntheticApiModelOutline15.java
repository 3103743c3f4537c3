/*
 * Provides a static factory that builds a platform NotificationChannelGroup from the given id and
 * display name.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationChannelGroup;

public abstract class NotificationCenterDefault$$ExternalSyntheticApiModelOutline15 {
    public static NotificationChannelGroup newChannelGroup(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }
}

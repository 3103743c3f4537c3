/*
 * Holds a single static method whose body is empty, so calling it has no effect.
 */
package games.my.mrgs.notifications.internal;

public abstract class NotificationCenterDefault$$ExternalSyntheticApiModelOutline16 {
    public static /* synthetic */ void ensureApiAvailable() {
    }
}

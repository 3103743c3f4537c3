/*
 * Declares an abstract class with no members, so it holds no behavior.
 */
package games.my.mrgs.notifications.internal;

public abstract class NotificationCenterDefault$$ExternalSyntheticApiModelOutline8 {
}

/*
 * Keeps the enabled notification types as a bit mask in memory and stores the mask, as decimal
 * text, in the SDK's user defaults on every change. restoreState should run first; until then the
 * mask is 0, meaning nothing is enabled. The icon names are read from and written to user defaults
 * directly, with no in-memory copy.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;

/**
 * The enabled notification types (bit flags: 1 remote, 2 local) and the cached icon names, kept in
 * the SDK's user defaults.
 */
final class NotificationCenterState {
    private static final String KEY_ENABLED_TYPES = "games.my.mrgs.notifications.enabled_types";
    private static final String KEY_SMALL_ICON = "games.my.mrgs.notifications.small_icon";
    private static final String KEY_LARGE_ICON = "games.my.mrgs.notifications.large_icon";
    /**
     * The two bits together: 1 | 2 = 3.
     */
    private static final int ALL_TYPES = 3;

    private volatile int enabledTypes;

    /**
     * Reads the stored types; when none were stored, all types start enabled or all disabled.
     */
    void restoreState(boolean enabledByDefault) {
        String stored = MRGS.getUserDefaults(KEY_ENABLED_TYPES, null);
        int defaultTypes = enabledByDefault ? ALL_TYPES : 0;
        try {
            // Stored text that isn't a number falls back to the default, just as a missing value
            // does.
            enabledTypes = stored != null ? Integer.parseInt(stored) : defaultTypes;
        } catch (NumberFormatException e) {
            enabledTypes = defaultTypes;
        }
    }

    /**
     * Synchronized, so two concurrent changes can't overwrite each other's bits. Example: mask 1,
     * enable 2, gives 3, stored as "3".
     */
    synchronized void enableNotifications(int types) {
        enabledTypes |= types;
        MRGS.setUserDefaults(KEY_ENABLED_TYPES, String.valueOf(enabledTypes));
    }

    synchronized void disableNotifications(int types) {
        // Clears only the given bits. Example: mask 3, disable 1, gives 3 & ~1 = 2.
        enabledTypes &= ~types;
        MRGS.setUserDefaults(KEY_ENABLED_TYPES, String.valueOf(enabledTypes));
    }

    boolean isNotificationsEnabled(int types) {
        // Every requested bit must be set. With mask 2, a query for 3 (both types) is false and a
        // query for 2 is true.
        return (enabledTypes & types) == types;
    }

    @Nullable
    String getSmallIcon() {
        return MRGS.getUserDefaults(KEY_SMALL_ICON, null);
    }

    void setSmallIcon(@Nullable String icon) {
        MRGS.setUserDefaults(KEY_SMALL_ICON, icon);
    }

    @Nullable
    String getLargeIcon() {
        return MRGS.getUserDefaults(KEY_LARGE_ICON, null);
    }

    void setLargeIcon(@Nullable String icon) {
        MRGS.setUserDefaults(KEY_LARGE_ICON, icon);
    }
}

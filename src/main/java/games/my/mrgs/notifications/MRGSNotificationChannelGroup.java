/*
 * Holds a notification channel group's id and display name as an immutable pair, and prints both
 * in toString for logs. Nothing in this class registers the group with the system; other code
 * reads the pair through the getters.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;

public final class MRGSNotificationChannelGroup {
    @NonNull
    private final String id;
    @NonNull
    private final String name;

    public MRGSNotificationChannelGroup(@NonNull String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSNotificationChannelGroup{id='" + id + "', name='" + name + "'}";
    }
}

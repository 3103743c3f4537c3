/*
 * Holds the settings of one notification channel. Id, name and importance are fixed by the
 * constructor, while description, group, sound, lights and vibration are mutable fields set
 * afterwards. The two-argument constructor uses the class's default importance. Lights and
 * vibration start off, and the optional strings start as null.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A notification channel; importance takes the values of NotificationManager.IMPORTANCE_*.
 */
public final class MRGSNotificationChannel {
    private static final int IMPORTANCE_DEFAULT = 3;

    @NonNull
    private final String id;
    @NonNull
    private final String name;
    private final int importance;
    @Nullable
    private String description;
    @Nullable
    private String group;
    @Nullable
    private String sound;
    private boolean lights;
    private boolean vibration;

    /**
     * importance is stored exactly as given, with no range check.
     */
    public MRGSNotificationChannel(@NonNull String id, @NonNull String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    public MRGSNotificationChannel(@NonNull String id, @NonNull String name) {
        this(id, name, IMPORTANCE_DEFAULT);
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getImportance() {
        return importance;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    public void setGroup(@Nullable String group) {
        this.group = group;
    }

    /**
     * The name of a res/raw sound of the app.
     */
    @Nullable
    public String getSound() {
        return sound;
    }

    public void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    public boolean shouldShowLights() {
        return lights;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }

    public boolean shouldVibrate() {
        return vibration;
    }

    public void enableVibration(boolean vibration) {
        this.vibration = vibration;
    }

    @NonNull
    @Override
    public String toString() {
        // Description, lights and vibration are left out of the text. A null group or sound is
        // shown as 'null'.
        return "MRGSNotificationChannel{id='" + id + "', name='" + name + "', importance=" + importance
            + ", group='" + group + "', sound='" + sound + "'}";
    }
}

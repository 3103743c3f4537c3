package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.Consumer;

/**
 * A remote push service: set up once, then asked for this device's token (null when none).
 */
public interface PushMessaging {
    void initialize(@NonNull Context context);

    void getToken(@NonNull Consumer<PushTokenInfo> callback);
}

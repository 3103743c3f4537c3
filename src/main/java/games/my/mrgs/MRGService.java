package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGServiceImpl;

/** The SDK's entry point. */
public abstract class MRGService {
    @NonNull
    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    /** The application context (available before the start too, from the running application). */
    public static Context getAppContext() {
        return MRGServiceImpl.getInstance().getContext();
    }

    /**
     * Starts the SDK from the settings file that ships with the app (the classpath resource
     * "mrgservice.properties": projectId, secret, platform, host, modules). Does nothing when the
     * SDK is already started.
     */
    public static void start(@NonNull Context context) {
        MRGServiceImpl.getInstance().startFromSettings(context);
    }

    public abstract boolean isInitialized();

    /** The activity in the foreground, or null. */
    @Nullable
    public abstract Activity getCurrentActivity();

    /** The server's time in seconds since the epoch (device time until the server answered). */
    public abstract long getServerTime();
}

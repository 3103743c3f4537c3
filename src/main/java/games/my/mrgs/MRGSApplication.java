package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSApplicationImpl;

/** The app as the SDK knows it: project id and secret from the settings, version and package. */
public abstract class MRGSApplication {
    @NonNull
    public static MRGSApplication getInstance() {
        return MRGSApplicationImpl.getInstance();
    }

    public abstract String getAppId();

    public abstract String getAppSecret();

    @Nullable
    public abstract String getApplicationVersion();

    @Nullable
    public abstract String getApplicationBuild();

    @Nullable
    public abstract String getPackageName();
}

package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSUsersImpl;

/** The game's current user. */
public abstract class MRGSUsers {
    @NonNull
    public static MRGSUsers getInstance() {
        return MRGSUsersImpl.INSTANCE;
    }


    /** Sets the current user (an empty id logs out). */
    public abstract void setUserId(@Nullable String userId);

    public abstract void logoutCurrentUser();

    @Nullable
    public abstract String getCurrentUserId();

    @Nullable
    public abstract String getNickname();
}

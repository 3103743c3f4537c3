package games.my.mrgs.internal.mygames;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSUsers;

public final class MyGamesUtils {
    private MyGamesUtils() {
    }

    /** The id of the signed-in user, when there is one. */
    @Nullable
    public static String retrieveUserId() {
        String id = MRGSUsers.getInstance().getCurrentUserId();
        return id == null || id.isEmpty() ? null : id;
    }
}

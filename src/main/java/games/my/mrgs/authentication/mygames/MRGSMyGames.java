package games.my.mrgs.authentication.mygames;

import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;

/** My.Games account of the player: the hub and the e-mail subscription. */
public abstract class MRGSMyGames {
    private static final class Holder {
        static final MyGamesWrapper INSTANCE = new MyGamesWrapper();
    }

    public static MRGSMyGames getInstance() {
        return Holder.INSTANCE;
    }
}

// Stand-in for Play Games Services v2 (a sign-in service, not served here): only the members the game calls.
// The clients keep their state for the process: one local player who is signed out until signIn().
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private static final AchievementsClient achievementsClient = new AchievementsClient();
    private static final GameStatsClient gameStatsClient = new GameStatsClient();

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(signInClient);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboardsClient;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return achievementsClient;
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return gameStatsClient;
    }
}

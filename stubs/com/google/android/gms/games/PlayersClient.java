// Stand-in for Play Games Services v2 (a sign-in service, not served here): only the members the game calls.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GamesSignInClient signInClient;

    PlayersClient(GamesSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    public Task<Player> getCurrentPlayer() {
        if (!signInClient.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        return Tasks.forResult(new Player("local-player", "Player"));
    }
}

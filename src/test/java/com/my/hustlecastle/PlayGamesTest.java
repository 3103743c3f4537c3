/*
 * Walks through one Play Games session: the sign-in messages to the engine, leaderboard submits,
 * achievements and game stats. The clients returned by PlayGames record what they receive in
 * public fields (scores, unlocked, steps, uploaded), and the assertions read these directly.
 * Submits are checked against the signed-in player id, so the same call fails before sign-in and
 * for a different id. Stats are buffered until flush, and discard empties the buffer.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @Test
    public void signInReachesTheEngineAndUnlocksSubmitsAndStatsGoToPlayGames() throws Exception {
        Activity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Setup alone must already send a START message whose three pipe-separated fields after
        // the status are empty.
        assertTrue(UnityPlayer.sentMessages.contains("MainObject.ContinueAccountsProcessGoogle(START|||)"));
        // No player is signed in yet, so the submit is refused.
        assertFalse(Achievements.submitPvPWins("local-player", 12));

        GmsAuthorization.authenticate(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GmsAuthorization.isAuthorized());
        GmsAuthorization.authenticate(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = UnityPlayer.sentMessages;
        // The two authenticate calls above produce the second-to-last UA message and the last NUA
        // message. Each carries the status, the player id and the name twice, separated by pipes.
        assertEquals("MainObject.ContinueAccountsProcessGoogle(UA|local-player|Player|Player)", sent.get(sent.size() - 2));
        assertEquals("MainObject.ContinueAccountsProcessGoogle(NUA|local-player|Player|Player)", sent.get(sent.size() - 1));

        assertTrue(Achievements.submitPvPWins("local-player", 12));
        // An id that differs from the signed-in player's is refused.
        assertFalse(Achievements.submitDefenceWins("someone-else", 3));
        // Only the accepted PvP submit reaches the leaderboard client, as 12L under its
        // leaderboard id; the refused defence submit left no score.
        assertEquals(Map.of("CgkIzJP6ucMSEAIQAQ", 12L), PlayGames.getLeaderboardsClient(activity).scores);

        // Achievement ids are pipe-separated, and progress entries take the form name:steps. Here
        // gates:0 and the bare towers entry set no steps, which leaves only walls at 3.
        Achievements.unlockAchievementsAndSetProgress("local-player", "first_raid|builder", "walls:3|gates:0|towers");
        AchievementsClient achievements = PlayGames.getAchievementsClient(activity);
        // Polls for up to 500 × 20 ms, about 10 s, until steps is filled, so the progress may
        // arrive on another thread.
        for (int i = 0; i < 500 && achievements.steps.isEmpty(); i++) Thread.sleep(20);
        assertEquals(Set.of("first_raid", "builder"), achievements.unlocked);
        assertEquals(Map.of("walls", 3), achievements.steps);

        // Each event takes parallel arrays of names, types and values, and each value is parsed by
        // its type: "250" as INT64 gives 250L and "true" as BOOL gives true.
        GameStats.record("raid_won", new String[]{"loot", "boss"}, new String[]{"INT64", "BOOL"}, new String[]{"250", "true"});
        // A value that cannot be parsed for its type drops the whole event, so the flush uploads
        // only one event.
        GameStats.record("broken", new String[]{"loot"}, new String[]{"INT64"}, new String[]{"lots"});
        GameStats.flush();
        GameStatsClient stats = PlayGames.getGameStatsClient(activity);
        assertEquals(1, stats.uploaded.size());
        assertEquals(Map.of("loot", 250L, "boss", true), stats.uploaded.get(0).properties);
        GameStats.record("discarded", new String[0], new String[0], new String[0]);
        // discard drops the pending event, so the following flush uploads nothing and the count
        // stays at 1.
        GameStats.discard();
        GameStats.flush();
        assertEquals(1, stats.uploaded.size());
    }
}

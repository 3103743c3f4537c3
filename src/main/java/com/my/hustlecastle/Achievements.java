/*
 * Connects game calls to Google Play Games: it posts leaderboard scores, opens the leaderboards
 * and achievements screens, and unlocks or increments achievements. Each public write call first
 * asks GmsAuthorization whether the given player identifier is connected, and returns early if it
 * is not. Batch achievement calls take pipe-separated strings and do the parsing and client calls
 * on a new background thread, so the caller gets control back before any client call is made.
 * Every Play Games call goes through UnityPlayer.currentActivity, so that activity must exist
 * before any method here runs.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

public class Achievements {
    private static final String TAG = Achievements.class.getCanonicalName();

    /**
     * These codes are passed to startActivityForResult, and openWindow also compares against them
     * to choose which screen to open.
     */
    private static final int REQUEST_CODE_ACHIEVEMENTS_UI = 9003;
    private static final int REQUEST_CODE_LEADERBOARDS_UI = 9004;

    /**
     * Thin wrapper that fixes the leaderboard id and passes on the boolean from
     * submitRatingToLeaderboard.
     */
    public static boolean submitPvPWins(String googleIdentifier,int iPvPResult) {
        Log.d(TAG, "PlayGames Achievements.submitPvPWins " + iPvPResult);
        return submitRatingToLeaderboard(googleIdentifier, "CgkIzJP6ucMSEAIQAQ", iPvPResult);
    }

    public static boolean submitDefenceWins(String googleIdentifier,int iDefenseResult) {
        Log.d(TAG, "PlayGames Achievements.submitDefenceWins " + iDefenseResult);
        return submitRatingToLeaderboard(googleIdentifier, "CgkIzJP6ucMSEAIQAg", iDefenseResult);
    }

    /**
     * Returns false when the player is not connected or when getting the client or calling
     * submitScore throws. True only means the call was made without throwing; it does not confirm
     * that the score was recorded.
     */
    private static boolean submitRatingToLeaderboard(String pGoogleIdentifier,String leaderboardId, int points) {
        if (!GmsAuthorization.instance.isPlayerConnected(pGoogleIdentifier)) {
            return false;
        }

        try {
            Log.d(TAG, "PlayGames Achievements.submitRatingToLeaderboard submitScore");
            PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                    .submitScore(leaderboardId, points);
            return true;
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
            return false;
        }
    }

    public static void openLeaderboards() {
        Log.d(TAG, "PlayGames Achievements.openLeaderboards");
        openWindow(REQUEST_CODE_LEADERBOARDS_UI);
    }

    public static void openQuests() {
    }

    public static void openAchievements() {
        Log.d(TAG, "PlayGames Achievements.openAchievements");
        openWindow(REQUEST_CODE_ACHIEVEMENTS_UI);
    }

    /**
     * The checks run in order: Play services availability, then connection, then the screen
     * choice. A request code matching neither constant does nothing. The screen opens later, in
     * the task's success listener, and not within this call.
     */
    private static void openWindow(int requestCode) {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                    UnityPlayer.currentActivity.getApplicationContext()) != ConnectionResult.SUCCESS) {
                Log.d(TAG, "PlayGames Achievements.openWindow GooglePlayServices not available");
                return;
            }

            if (!GmsAuthorization.instance.isConnected()) {
                Log.d(TAG, "PlayGames Achievements.openWindow GooglePlayServices not connected");
                // Starts sign-in instead of opening the screen, and this call returns without
                // opening anything, so the caller must ask again once sign-in is done.
                GmsAuthorization.authenticate(true, false);
                return;
            }

            if (requestCode == REQUEST_CODE_LEADERBOARDS_UI) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(intent -> UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARDS_UI));
                return;
            }

            if (requestCode == REQUEST_CODE_ACHIEVEMENTS_UI){
                PlayGames.getAchievementsClient(UnityPlayer.currentActivity)
                    .getAchievementsIntent()
                    .addOnSuccessListener(intent -> UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS_UI));
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Unlocks run before progress increments, one after the other on the same thread, so every
     * unlock request is issued before any increment.
     */
    public static void unlockAchievementsAndSetProgress(String pGoogleIdentifier,final String pUnlockAchievements,final String pAchievementsProgress) {
        Log.d(TAG, "PlayGames Achievements.unlockAchievementsAndSetProgress pUnlockAchievements=" + pUnlockAchievements + " pAchievementsProgress=" + pAchievementsProgress);

        if (!GmsAuthorization.instance.isPlayerConnected(pGoogleIdentifier)) {
            return;
        }

        // Only the connection check runs on the caller's thread. This method returns as soon as
        // the thread starts.
        new Thread() {
            @Override
            public void run() {
                unlockAchievementsInternal(pUnlockAchievements);
                setAchievementsProgressInternal(pAchievementsProgress);
            }
        }.start();
    }

    public static void unlockAchievements(String pGoogleIdentifier, final String achievements) {
        Log.d(TAG, "PlayGames Achievements.unlockAchievements achievements=" + achievements);

        if (!GmsAuthorization.instance.isPlayerConnected(pGoogleIdentifier)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                unlockAchievementsInternal(achievements);
            }
        }.start();
    }

    /**
     * Splits on a literal "|", which must be escaped because split takes a regex. For example
     * "a|b||" unlocks a, then b; trailing empty entries are dropped by split.
     */
    private static void unlockAchievementsInternal(String achievements) {
        String[] achList = achievements.split("\\|");
        for (String achievementId : achList) {
            unlockAchievement(achievementId);
        }
    }

    public static void setAchievementsProgress(String pGoogleIdentifier, final String achievementsProgress) {
        Log.d(TAG, "PlayGames Achievements.setAchievementsProgress achievementsProgress=" + achievementsProgress);

        if (!GmsAuthorization.instance.isPlayerConnected(pGoogleIdentifier)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                setAchievementsProgressInternal(achievementsProgress);
            }
        }.start();
    }

    /**
     * Expects "id:steps" entries joined by "|". For "x:3|y:z|w|v:2:9": x is incremented by 3; y
     * fails parseInt and is logged; w is skipped because it has fewer than two parts; v is
     * incremented by 2, and its third field is ignored.
     */
    private static void setAchievementsProgressInternal(String achievementsProgress) {
        final String listSeparator = "\\|";
        final String dataSeparator = ":";

        String[] progressList = achievementsProgress.split(listSeparator);

        for (int i = 0; i < progressList.length; i++) {
            String[] p = progressList[i].split(dataSeparator);
            if (p.length >= 2) {
                try {
                    setAchievementProgress(p[0], Integer.parseInt(p[1]));
                } catch (Exception e) {
                    Log.e(TAG, "setAchievementsProgress: fail setAchievementProgress progress: " + progressList[i]);
                }
            }
        }
    }

    /**
     * Each id has its own try, so one failing unlock does not stop the loop in
     * unlockAchievementsInternal.
     */
    private static void unlockAchievement(String achievementId) {
        try {
            PlayGames.getAchievementsClient(UnityPlayer.currentActivity)
                    .unlock(achievementId);
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    /**
     * The steps are added to the achievement's current progress through increment and are not set
     * as an absolute value. Zero or negative steps are skipped without a call.
     */
    private static void setAchievementProgress(String achievementId, int steps) {
        if (steps > 0) {
            try {
                PlayGames.getAchievementsClient(UnityPlayer.currentActivity)
                        .increment(achievementId, steps);
            } catch (Exception e) {
                Log.e(TAG, ExceptionUtils.getMessage(e));
            }
        }
    }
}

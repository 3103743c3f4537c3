/*
 * Tracks Play Games sign-in state in one shared instance and reports outcomes to Unity by sending
 * messages to the object "MainObject". onCreate initializes the SDK and checks whether a session
 * already exists, while authenticate posts an interactive sign-in to the UI thread. On success,
 * both paths fetch the current player in ContinueAccountsProcessGoogle, store its id and send
 * Unity a pipe-separated message. isConnected and playerId are written inside task completion
 * listeners and read by isAuthorized, isPlayerConnected and GameStats.flush.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

class GmsAuthorization {
    private static final String TAG = GmsAuthorization.class.getName();
    /**
     * Boxed so that null means "not checked yet"; checkPlayServices stores the first answer here.
     */
    private Boolean playServicesAvailable;
    private boolean isConnected = false;
    /**
     * Empty while no player is known; isPlayerConnected compares against this value.
     */
    private String playerId = "";

    static final GmsAuthorization instance = new GmsAuthorization();

    /**
     * Initializes PlayGamesSdk with the current Unity activity, then asks whether a session
     * already exists before any sign-in is tried.
     */
    void onCreate() {
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);

        Task<AuthenticationResult> isAuthenticatedTask = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).isAuthenticated();
        isAuthenticatedTask.addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                Log.d(TAG, "PlayGames GamesSignInClient.isAuthenticated true");
                isConnected = true;
                ContinueAccountsProcessGoogle("START");
            }
            else {
                isConnected = false;
                playerId = "";

                Log.d(TAG, "PlayGames GamesSignInClient.isAuthenticated false");
                // The empty fields in "START|||" keep the same four-part shape as the signed-in
                // message, so Unity learns the check finished without a player.
                UnityPlayer.UnitySendMessage("MainObject", "ContinueAccountsProcessGoogle", "START|||");
            }
        });
    }

    public boolean isConnected() {
        return isConnected;
    }
    /**
     * True only when signed in and the stored id equals userID. Until the player fetch completes,
     * playerId is "", so any non-empty id gives false.
     */
    public boolean isPlayerConnected(String userID) {
        return isConnected() && playerId.equals(userID);
    }

    /**
     * After the first call, the cached value is returned without asking GoogleApiAvailability
     * again.
     */
    private boolean checkPlayServices(boolean fromUserInput) {
        if (playServicesAvailable != null)
            return playServicesAvailable;

        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            playServicesAvailable = false;
            return false;
        }
        playServicesAvailable = true;
        return true;
    }
    private void signInClicked(boolean fromUserInput, boolean silentPopup) {
        Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, fromUserInput: "+ fromUserInput);

        if (!checkPlayServices(fromUserInput)) {
            Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, play services not available.");
            return;
        }

        // An existing session skips sign-in and goes straight to the player fetch, tagged "UA" for
        // user input and "NUA" otherwise.
        if (isConnected()) {
            ContinueAccountsProcessGoogle(fromUserInput ? "UA" : "NUA");
            return;
        }

        Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, calling connect, fromUserInput: " + fromUserInput);

        final GamesSignInClient signInClient = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);
        final Task<AuthenticationResult> signInTask = signInClient.signIn();
        signInTask.addOnCompleteListener((Task<AuthenticationResult> task) -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "PlayGames GamesSignInClient.signIn successful isAuthenticated() = " + task.getResult().isAuthenticated());
                // A successful task can still report isAuthenticated false. Unity gets
                // AuthenticationCancelled in that case, just as it does on failure.
                isConnected = task.getResult().isAuthenticated();
                if (isConnected) {
                    ContinueAccountsProcessGoogle(fromUserInput ? "UA" : "NUA");
                } else {
                    UnityPlayer.UnitySendMessage("MainObject", "AuthenticationCancelled", "");
                }
            } else {
                Log.e(TAG, "PlayGames GamesSignInClient.signIn fail");
                if (task.getException() != null) {
                    Log.e(TAG, task.getException().getMessage(), task.getException());
                }
                isConnected = false;
                playerId = "";
                UnityPlayer.UnitySendMessage("MainObject", "AuthenticationCancelled", "");
            }
        });
    }
    /**
     * Fetches the current player and, on success, stores its id and sends Unity
     * status|playerId|displayName|displayName, for example "UA|id|name|name". On failure, the id
     * is cleared and no message is sent, and isConnected keeps its value.
     */
    private void ContinueAccountsProcessGoogle(String status) {
        final PlayersClient playersClient = PlayGames.getPlayersClient(UnityPlayer.currentActivity);
        final Task<Player> getCurrentPlayerTask = playersClient.getCurrentPlayer();
        getCurrentPlayerTask.addOnCompleteListener((Task<Player> task) -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "PlayGames PlayersClient.getCurrentPlayer successful");
                Player player = task.getResult();
                playerId = player.getPlayerId();
                UnityPlayer.UnitySendMessage("MainObject", "ContinueAccountsProcessGoogle", status + "|" + player.getPlayerId() + "|" + player.getDisplayName() + "|" + player.getDisplayName());
            }
            else {
                Log.e(TAG, "PlayGames PlayersClient.getCurrentPlayer fail");
                playerId = "";
                if (task.getException() != null) {
                    Log.e(TAG, task.getException().getMessage(), task.getException());
                }
            }
        });
    }

    static public void resetUserRefusedLogin() {
        Log.w(TAG, "PlayGames resetUserRefusedLogin");
    }

    /**
     * Posts the sign-in to the UI thread and returns at once; the result reaches Unity later as a
     * message.
     */
    static public void authenticate(final boolean fromUserInput, final boolean suppressDialog) {
        Log.d(TAG, "PlayGames authenticate");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.signInClicked(fromUserInput, suppressDialog);
            }
        });

    }
    /**
     * Only logs; no sign-in state is changed.
     */
    static public void logout() {
        Log.w(TAG, "PlayGames logout");
    }
    static public boolean isAuthorized() {
        return instance.isConnected();
    }
}

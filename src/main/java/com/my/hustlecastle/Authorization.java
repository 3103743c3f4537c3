/*
 * Runs on the Android UI thread to sign a game user into MRGS. It logs out any current user, sets
 * the numeric game id as the user id, and optionally reports registration and login events to the
 * tracker. It then requests the OpenUDID and forwards it to the Unity object "MainObject".
 */
package com.my.hustlecastle;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSMyTracker;
import games.my.mrgs.MRGSUsers;

public class Authorization {
    private static final String TAG = com.my.hustlecastle.Authorization.class.getName();

    public static void authorize(final int gameId, final boolean trackLogin, final boolean trackReg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                Log.d(TAG, "authorize with gameId: " + gameId);
                try {
                    MRGSUsers.getInstance().logoutCurrentUser();
                    // Appending an empty string turns the int into its decimal form, e.g. 42
                    // becomes "42".
                    MRGSUsers.getInstance().setUserId(gameId + "");
                    if (trackReg)
                        MRGSMyTracker.getInstance().trackRegistrationEvent();

                    if (trackLogin)
                        MRGSMyTracker.getInstance().trackLoginEvent();
                } catch (RuntimeException e) {
                    Log.d(TAG, ExceptionUtils.getMessage(e));
                }

                MRGSDevice.getInstance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
                    @Override
                    public void result(String s) {
                        Log.d(TAG, "OpenUDID " + s);
                        UnityPlayer.UnitySendMessage("MainObject", "SetOpenUdid", s);
                    }
                });
            }
        });
    }
}

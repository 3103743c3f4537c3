package com.my.hustlecastle;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

/** Hands the result of a runtime permission request on to the engine, one message a permission. */
public class Permissions {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            UnityPlayer.UnitySendMessage("MainObject", "OnPermissionResult", permissions[i] + "|" + granted);
        }
    }
}

/*
 * Serves as the base Unity activity and ties lifecycle events to native helpers. It records
 * whether the app is between onStart and onStop, forwards home-screen shortcut actions to the
 * Unity object MainObject, restores billing transactions on start, and removes native edit boxes
 * and the alert dialog on pause, setting edit boxes up again on resume. It also drives Play in-app
 * immediate updates: startInAppUpdate begins one when offered, and onResume resumes one already in
 * progress. Any update failure sets a flag that stops all later update checks until the activity
 * is created again.
 */
package com.my.hustlecastle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBilling;

public abstract class AndroidCoreActivity extends UnityPlayerActivity {
    private final static String TAG = AndroidCoreActivity.class.getSimpleName();

    /**
     * Intent extra key. Its string value is sent to Unity from onCreate for a cold launch and from
     * onNewIntent when the activity is already running.
     */
    static String SHORTCUT_ACTION = "SHORTCUT_ACTION";
    public static AndroidCoreActivity instance;

    /**
     * Static so it can be read without an instance; it is set in onStart and cleared in onStop.
     */
    private static boolean applicationActive = false;

    public static boolean isApplicationActive() {
        return applicationActive;
    }

    public ViewGroup getTopViewGroup() {
        return mUnityPlayer.getView();
    }

    /**
     * Fetches the advertising id off the main thread, because getAdvertisingIdInfo must not run on
     * it. Dashes are stripped, so "ab-12-cd" is sent as "ab12cd". If the lookup throws, the
     * exception is dropped and Unity receives nothing. The lint suppression covers the anonymous
     * AsyncTask, which holds a reference to its enclosing activity.
     */
    @SuppressLint("StaticFieldLeak")
    public void afterInitMRGS() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    if (idInfo != null && idInfo.getId() != null) {
                        String AdvertisingId = idInfo.getId().replace("-", "");
                        UnityPlayer.UnitySendMessage("MainObject", "SetAdvertisingId", AdvertisingId);
                    }
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates instance of the manager.

        appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());

        // Each new activity instance starts with update checks enabled again.
        doNotUseAppUpdateManager = false;

        final String shortcutPressed = this.getIntent().getStringExtra(SHORTCUT_ACTION);
        if (shortcutPressed != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortcutPressed);
        }

        GmsAuthorization.instance.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applicationActive = true;

        try {
            // Transactions are restored only after the MRGS service is initialized. Exceptions are
            // logged so that onStart still finishes.
            if (MRGService.getInstance().isInitialized()) {
                MRGSBilling.getInstance().restoreTransaction();
            }
        }
        catch (Exception e){
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    @Override
    protected void onPause() {
        // The edit boxes and alert dialog are removed before super.onPause. onResume sets the edit
        // boxes up again under the name "NativeEditBoxHandler".
        try {
            NativeEditBoxHandler.destroy();
        } catch (Exception ignored) {
        }
        NativePlatformBridge.removeAlertDialog();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        applicationActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NativeEditBoxHandler.init("NativeEditBoxHandler");
        } catch (Exception ignored) {
        }

        // Once any update step has failed, resume checks are skipped too.
        if (doNotUseAppUpdateManager) {
            Log.d(TAG, "INAPP_UPDATE AppUpdateManager disabled");
            return;
        }

        // Check if in-app updates is already running, resume the update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // Only an immediate update that was started earlier and is still in
                        // progress is resumed here. Any other state, including a fresh update, is
                        // left for startInAppUpdate.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE, UnityPlayer.currentActivity, REQUEST_CODE_IMMEDIATE_UPDATE);
                                Log.d(TAG, "INAPP_UPDATE update resumed");
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                                failToInAppUpdate(e.getMessage());
                            }
                        }
                    }
                });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                failToInAppUpdate(e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is -1 if update is pressed, 0 if update is cancelled
        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE) {
            // RESULT_OK needs no action. A cancel is only logged, and other results latch updates
            // off through failToInAppUpdate.
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(TAG, "INAPP_UPDATE Update canceled");
                } else {
                    failToInAppUpdate("Update flow failed! Result code: " + resultCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the Permissions helper after the Unity base class
        // has handled them.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        final String shortcutPressed = newIntent.getStringExtra(SHORTCUT_ACTION);
        if (shortcutPressed != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortcutPressed);
        }
    }

    /**
     * Passed to startUpdateFlowForResult and matched again in onActivityResult.
     */
    static final int REQUEST_CODE_IMMEDIATE_UPDATE = 124453;
    private AppUpdateManager appUpdateManager;
    private boolean doNotUseAppUpdateManager;

    /**
     * The check is asynchronous. The update starts only when the info reports UPDATE_AVAILABLE and
     * allows the IMMEDIATE type; otherwise the reason is just logged.
     */
    public void startInAppUpdate() {
        if (doNotUseAppUpdateManager) {
            Log.d(TAG, "INAPP_UPDATE AppUpdateManager disabled");
            return;
        }
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.IMMEDIATE, UnityPlayer.currentActivity, REQUEST_CODE_IMMEDIATE_UPDATE);
                        Log.d(TAG, "INAPP_UPDATE update started");
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        failToInAppUpdate(e.getMessage());
                    }
                } else {
                    Log.d(TAG, "INAPP_UPDATE appUpdateInfo is not available or allowed");
                }
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                failToInAppUpdate(e.getMessage());
            }
        });
    }

    /**
     * The flag stays true until the next onCreate, so one failure disables both startInAppUpdate
     * and the resume check in onResume.
     */
    private void failToInAppUpdate(String message) {
        Log.d(TAG, "INAPP_UPDATE failToInAppUpdate: " + message);
        doNotUseAppUpdateManager = true;
    }
}

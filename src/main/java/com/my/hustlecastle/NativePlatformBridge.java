/*
 * Static entry points that act on the app's main activity through AndroidCoreActivity.instance,
 * which must be set before any call. They cover an in-app update start, a two-button native
 * dialog, text sharing, launcher shortcuts, the AppLovin mediation debugger and a logcat export.
 * UI work is posted to the activity's UI thread, so these methods return before anything appears.
 * Dialog results go back to Unity as "true" or "false" through UnitySendMessage on "MainObject".
 * The static alertDialog field is the only state shared between calls.
 */
package com.my.hustlecastle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NativePlatformBridge {
    /**
     * The dialog currently shown by showNativeDialog, or null. Each button, a cancel and
     * removeAlertDialog reset it, so only the latest dialog is tracked.
     */
    private static AlertDialog alertDialog;
    private static final String TAG = NativePlatformBridge.class.getCanonicalName();

    /**
     * A plain forward: it throws NullPointerException if the activity instance is not yet set.
     */
    public static void startInAppUpdate() {
        AndroidCoreActivity.instance.startInAppUpdate();
    }

    public static void launchReviewFlow() {
    }

    public static void afterInitMRGS() {
        AndroidCoreActivity.instance.afterInitMRGS();
    }

    // Shows a two-button dialog and reports the user's choice to Unity's MainObject.
    public static void showNativeDialog(final String callbackResultFunction, final String titleText, final String messageText, final String okButtonText, final String cancelButtonText) {

        // Views must be built on the UI thread, so the whole dialog setup runs there later.
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // A new call replaces any dialog still open. dismiss() does not fire the old
                // OnCancelListener, so the replaced dialog's callback never receives a result.
                NativePlatformBridge.removeAlertDialog();
                alertDialog = new AlertDialog.Builder(AndroidCoreActivity.instance)
                        .create();
                // A null or empty title leaves the dialog without a title bar.
                if (titleText != null && !titleText.isEmpty()) {
                    alertDialog.setTitle(titleText);
                }

                alertDialog.setMessage(messageText);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field before reporting means a later removeAlertDialog does
                        // not touch a dialog that is already closing.
                        alertDialog = null;
                        // The Unity method named by callbackResultFunction receives the string
                        // "true".
                        UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(true));
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialog = null;
                        UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(false));
                    }
                });

                // The back key or a touch outside the dialog cancels it, and that is reported as
                // "false", just as the negative button is.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertDialog = null;
                        UnityPlayer.UnitySendMessage("MainObject", callbackResultFunction, String.valueOf(false));
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Does nothing when no dialog is tracked. Otherwise it dismisses the dialog without sending
     * any result to Unity.
     */
    public static void removeAlertDialog() {
        Dialog dialog = alertDialog;
        if (dialog != null) {
            dialog.dismiss();
            alertDialog = null;
        }
    }

    // Opens the system share dialog for the given text.
    public static void shareText(final String text) {
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");

                // A null title lets the system show its default chooser heading.
                Intent chooserIntent = Intent.createChooser(intent, null);
                AndroidCoreActivity.instance.startActivity(chooserIntent);
            }
        });
    }

    /**
     * Expects '|'-separated groups of four: id, short label, long label, drawable name. For
     * "a|Play|Play now|ic_play|b|Shop" there are 6 tokens, and 6 / 4 = 1 shortcut; the incomplete
     * tail "b|Shop" is ignored.
     */
    public static void shortcutActionsInit(String serializedActions) {
        try {
            final Context context = AndroidCoreActivity.instance;
            Resources resources = context.getResources();
            // Clearing first makes the new list replace the previous set instead of adding to it.
            ShortcutManagerCompat.removeAllDynamicShortcuts(context);

            // split drops trailing empty strings, so "a|b|c|" gives 3 tokens and no shortcut.
            String[] actions = serializedActions.split("\\|");
            final int actionsPack = 4;
            for (int i = 0; i < actions.length / actionsPack; i++) {
                int baseIndex = i * actionsPack;
                String id = actions[baseIndex];
                String shortText = actions[baseIndex + 1];
                String longText = actions[baseIndex + 2];
                String iconName = actions[baseIndex + 3];
                // getIdentifier returns 0 when no drawable has that name. That entry is logged and
                // skipped, and later entries are still pushed.
                int iconId = resources.getIdentifier(iconName, "drawable", context.getPackageName());
                if (iconId == 0) {
                    Log.e(TAG, "No drawable named " + iconName + " for shortcut " + id);
                    continue;
                }
                // Tapping the shortcut opens HustleCastleActivity as a main launch, with the
                // shortcut id in the SHORTCUT_ACTION extra.
                ShortcutManagerCompat.pushDynamicShortcut(context, new ShortcutInfoCompat.Builder(context, id)
                        .setShortLabel(shortText)
                        .setLongLabel(longText)
                        .setIcon(IconCompat.createWithResource(context, iconId))
                        .setIntent(Intent.makeMainActivity(new ComponentName(context, HustleCastleActivity.class)).putExtra(AndroidCoreActivity.SHORTCUT_ACTION, id))
                        .build());
            }
        } catch (Exception e) {
            // An exception, such as null input, stops the loop; shortcuts already pushed remain.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void handleDeeplink(String deeplink) {
    }

    public static void showAppLovinSDKDebugger() {
        AppLovinSdk.getInstance(AndroidCoreActivity.instance).showMediationDebugger();
    }

    public static void saveNativeLogs(final String logFileName) {
        try {
            Log.d(TAG, "SAVE NATIVE LOGS");

            // The -d flag dumps the current buffer and exits, which lets the read loop end. The
            // --pid flag limits the output to this app's process.
            Process process = Runtime.getRuntime().exec("logcat -d --pid=" + android.os.Process.myPid());
            StringBuilder log = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            } finally {
                // Ends the logcat process even if reading fails.
                process.destroy();
            }

            File directory = new File(AndroidCoreActivity.instance.getFilesDir(), "logs");
            // mkdir creates only the last level, which works because getFilesDir already exists.
            // On failure nothing is written or shared.
            if (!directory.exists() && !directory.mkdir()) {
                Log.e(TAG, "Fail to create directory " + directory.getAbsolutePath());
                return;
            }

            // A file with the same name is overwritten, because FileOutputStream truncates it.
            final File logPath = new File(directory, logFileName + ".zip");
            // try-with-resources closes the stream, which finishes the zip, before the share
            // intent is built.
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logPath)))) {
                byte[] data = log.toString().getBytes(StandardCharsets.UTF_8);
                ZipEntry e = new ZipEntry(logFileName + ".log");
                out.putNextEntry(e);
                out.write(data);
                out.closeEntry();
            }

            AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_SEND);
                    // The files directory is private to the app, so the zip is shared as a
                    // FileProvider content URI together with a read grant.
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                    AndroidCoreActivity.instance,
                                    "com.beingame.zc.zombie.shelter.survival.fileprovider",
                                    logPath
                            ));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("application/zip");

                    // Started directly, with no chooser, unlike shareText.
                    AndroidCoreActivity.instance.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}

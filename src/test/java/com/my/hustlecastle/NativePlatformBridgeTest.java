/*
 * Exercises the static bridge the engine calls for dialogs, sharing, launcher shortcuts, in-app
 * updates and the ad debugger, each test against a freshly set up game activity. startGame idles
 * the main looper and then clears UnityPlayer.sentMessages, so only the messages a test causes are
 * counted. showDialog always asks for the same quit dialog with callback name OnQuit and returns
 * the latest AlertDialog. press clicks a button and idles, so the callback message is sent before
 * the next assertion.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class NativePlatformBridgeTest {
    /**
     * Kept so a test can drive the activity lifecycle, as the dialog test does with pause.
     */
    private ActivityController<HustleCastleActivity> controller;
    private HustleCastleActivity activity;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(HustleCastleActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after the idle drops whatever setup and its posted work sent, so message counts
        // start at zero.
        UnityPlayer.sentMessages.clear();
    }

    private static AlertDialog showDialog() {
        NativePlatformBridge.showNativeDialog("OnQuit", "Quit?", "Leave the shelter?", "Yes", "No");
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The callback name, OnQuit, comes from the first argument of showNativeDialog. The result is
     * sent as a MainObject call with true or false.
     */
    @Test
    public void dialogButtonsAndCancelReportTheirResultWhileRemovalAndPauseReportNothing() {
        AlertDialog dialog = showDialog();
        assertEquals("Leave the shelter?", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        press(showDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the dialog, as opposed to pressing a button, is reported like the negative
        // button, so the third expected message is false as well.
        showDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("MainObject.OnQuit(true)", "MainObject.OnQuit(false)", "MainObject.OnQuit(false)"),
                UnityPlayer.sentMessages);

        dialog = showDialog();
        // Removing the dialog from code and pausing the activity both close it without sending
        // anything, so the count stays at the three messages above.
        NativePlatformBridge.removeAlertDialog();
        assertFalse(dialog.isShowing());
        dialog = showDialog();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(3, UnityPlayer.sentMessages.size());
    }

    @Test
    public void sharesTextAndTheZippedLogThroughTheFileProvider() throws Exception {
        // The text travels as EXTRA_TEXT of a send intent that is wrapped in a chooser, so the
        // test unwraps EXTRA_INTENT to read it.
        NativePlatformBridge.shareText("Join my shelter");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my shelter", send.getStringExtra(Intent.EXTRA_TEXT));

        android.util.Log.i("Shelter", "log line for the report");
        // The name argument gives both the zip and its entry: "report" yields logs/report.zip
        // under the files directory, holding report.log. A line logged just before the call must
        // be in that entry.
        NativePlatformBridge.saveNativeLogs("report");
        // The zip is read and the share is checked only after idling, so any work the save posts
        // to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        File zip = new File(activity.getFilesDir(), "logs/report.zip");
        try (ZipFile file = new ZipFile(zip)) {
            String log = new String(file.getInputStream(file.getEntry("report.log")).readAllBytes());
            assertTrue(log.contains("log line for the report"));
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared as a content URI from the app's FileProvider authority with read
        // permission granted, not as a file path.
        assertEquals("com.beingame.zc.zombie.shelter.survival.fileprovider", uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shortcutsAreReplacedByTheGivenListOfFourFieldGroups() {
        NativePlatformBridge.shortcutActionsInit("old|Old|Old one|app_icon");
        // The input is a flat list of four pipe-separated fields per shortcut: id, short label,
        // long label and icon name. The trailing "extra" does not fill a group and yields no
        // shortcut, and the "old" shortcut from the first call is removed, so exactly raid and
        // shop remain.
        NativePlatformBridge.shortcutActionsInit("raid|Raid|Start a raid|app_icon|shop|Shop|Open the shop|app_icon|extra");
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(activity);
        assertEquals(2, shortcuts.size());
        // The test does not rely on the order of the returned shortcuts, so shop is picked by its
        // id.
        ShortcutInfoCompat shop = shortcuts.get(0).getId().equals("shop") ? shortcuts.get(0) : shortcuts.get(1);
        assertEquals("Open the shop", shop.getLongLabel().toString());
        // A shortcut's intent carries its id under SHORTCUT_ACTION, so the activity can tell which
        // shortcut was tapped.
        assertEquals("shop", shop.getIntent().getStringExtra(AndroidCoreActivity.SHORTCUT_ACTION));
        assertFalse(shortcuts.get(0).getId().equals("old") || shortcuts.get(1).getId().equals("old"));
    }

    @Test
    public void aShortcutWhoseIconIsMissingIsLeftOutAndTheOthersStay() {
        // An icon name with no matching resource drops only that shortcut; the rest of the list is
        // still published.
        NativePlatformBridge.shortcutActionsInit("gone|Gone|No icon|no_such_icon|shop|Shop|Open the shop|app_icon");
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(activity);
        assertEquals(1, shortcuts.size());
        assertEquals("shop", shortcuts.get(0).getId());
    }

    @Test
    public void aFailedUpdateCheckSwitchesUpdatesOffUntilTheNextCreate() {
        // No store on this host: the resume check in onResume has failed.
        NativePlatformBridge.startInAppUpdate();
        // Because the check during setup failed, this call logs the disabled message exactly once.
        assertEquals(1, disabledLogs());
        // Creating another activity switches updates back on, so the next call does not log the
        // disabled message again and the count stays at 1.
        Robolectric.buildActivity(HustleCastleActivity.class).create();
        NativePlatformBridge.startInAppUpdate();
        assertEquals(1, disabledLogs());
    }

    /**
     * Counts the disabled messages under the AndroidCoreActivity tag by their exact text.
     */
    private static long disabledLogs() {
        return ShadowLog.getLogsForTag("AndroidCoreActivity").stream()
                .filter(l -> l.msg.equals("INAPP_UPDATE AppUpdateManager disabled")).count();
    }

    @Test
    public void appLovinGetsTheUserIdAndOpensItsDebugger() {
        // The user id set through XMediatorFix must reach the AppLovin SDK settings, and the
        // debugger call must leave the mediation debugger marked as shown.
        XMediatorFix.setUserId("player-7");
        NativePlatformBridge.showAppLovinSDKDebugger();
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        assertEquals("player-7", sdk.getSettings().getUserIdentifier());
        assertTrue(sdk.isMediationDebuggerShown());
    }
}

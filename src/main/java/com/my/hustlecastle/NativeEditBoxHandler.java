package com.my.hustlecastle;

import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's native edit box. It lives while the activity is resumed: init sets up keyboard
 * tracking on the engine's view, destroy tears it down, and the keyboard's state goes to the
 * engine object named at init.
 */
public class NativeEditBoxHandler {
    private static String unityObjectName;
    private static EditText editBox;

    public static void init(String objName) {
        unityObjectName = objName;
        KeyboardController.initialize(AndroidCoreActivity.instance.getTopViewGroup());
    }

    public static void destroy() {
        KeyboardController.destroy();
        if (editBox != null) {
            AndroidCoreActivity.instance.getTopViewGroup().removeView(editBox);
            editBox = null;
        }
    }

    /** Opens the edit box over the engine's view with the given text and shows the keyboard. */
    public static void showKeyboard(final String text) {
        AndroidCoreActivity.instance.runOnUiThread(() -> {
            if (editBox == null) {
                editBox = new EditText(AndroidCoreActivity.instance);
                AndroidCoreActivity.instance.getTopViewGroup().addView(editBox);
            }
            editBox.setText(text);
            KeyboardController.showKeyboard(editBox);
            sendKeyboardStateToUnity(true);
        });
    }

    public static boolean containsAnyEditBox() {
        return editBox != null;
    }

    public static void sendKeyboardStateToUnity(boolean opened) {
        JSONObject state = new JSONObject();
        try {
            state.put("opened", opened || KeyboardController.isKeyboardOpened());
            state.put("left", KeyboardController.getCurrentKeyboardLeft());
            state.put("width", KeyboardController.getCurrentKeyboardWidth());
            state.put("height", KeyboardController.getCurrentKeyboardHeight());
        } catch (JSONException ignored) {
        }
        UnityPlayer.UnitySendMessage(unityObjectName, "OnKeyboardStateChanged", state.toString());
    }
}

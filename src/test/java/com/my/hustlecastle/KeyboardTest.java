/*
 * Follows the soft keyboard from the engine's request until the activity pauses, checking both the
 * static getters and the state messages sent to the engine. lastState takes the newest entry in
 * UnityPlayer.sentMessages, requires it to be an OnKeyboardStateChanged call and parses its
 * argument as JSON. The main looper is idled after setup and after showKeyboard, so anything those
 * calls post to it runs before the checks.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static JSONObject lastState() throws Exception {
        List<String> sent = UnityPlayer.sentMessages;
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith("NativeEditBoxHandler.OnKeyboardStateChanged("));
        // Everything after the first '(' except the final character is parsed, so the message must
        // end with exactly one closing bracket after the JSON object.
        return new JSONObject(last.substring(last.indexOf('(') + 1, last.length() - 1));
    }

    @Test
    public void keyboardStateAndGeometryReachTheEngineAndTheGetters() throws Exception {
        ActivityController<HustleCastleActivity> game = Robolectric.buildActivity(HustleCastleActivity.class).setup();
        ViewGroup view = game.get().getTopViewGroup();
        shadowOf(Looper.getMainLooper()).idle();
        // No edit box exists before the engine asks for the keyboard.
        assertFalse(NativeEditBoxHandler.containsAnyEditBox());

        NativeEditBoxHandler.showKeyboard("Castle name");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeEditBoxHandler.containsAnyEditBox());
        assertTrue(KeyboardController.isKeyboardOpened());
        assertTrue(lastState().getBoolean("opened"));

        // A visible IME inset of 300 px at the bottom simulates the keyboard appearing. The height
        // is expected as a fraction of the view height: a 1000 px tall view would give 300 / 1000
        // = 0.3. The width is expected as the whole width, 1.
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsetsCompat.Type.ime(), true).build());
        assertEquals(300f / view.getHeight(), KeyboardController.getCurrentKeyboardHeight(), 1e-6);
        assertEquals(1f, KeyboardController.getCurrentKeyboardWidth(), 1e-6);
        // The same fraction must also reach the engine in the height field of the last state
        // message.
        assertEquals(300.0 / view.getHeight(), lastState().getDouble("height"), 1e-6);

        // Hiding clears the opened flag at once, and pausing the activity must remove the edit box
        // that showKeyboard created.
        KeyboardController.tryHideKeyboard();
        assertFalse(KeyboardController.isKeyboardOpened());
        game.pause();
        assertFalse(NativeEditBoxHandler.containsAnyEditBox());
    }
}

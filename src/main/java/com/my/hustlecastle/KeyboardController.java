/*
 * Keeps static keyboard state for native edit boxes: the focused view, plus the keyboard's left
 * offset, width and height as fractions of the top view. KeyboardSizeListener writes those three
 * values through onKeyboardSizeChanged. showKeyboard focuses an EditText and asks
 * InputMethodManager for the soft keyboard, while hideKeyboard clears focus and hides it. destroy
 * hides the keyboard and detaches the listener created by initialize. Unity is notified of size
 * changes and some back presses only when NativeEditBoxHandler.containsAnyEditBox() is true.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardController {

    private static final String LOG_TAG = "NativeEditBox";
    private static View focus = null;
    private static KeyboardSizeListener keyboardSizeListener = null;

    private static float keyboardLeft = 0.0f;
    private static float keyboardWidth = 0.0f;
    private static float keyboardHeight = 0.0f;

    public static void initialize(View topViewInsets) {
        keyboardLeft = 0.0f;
        keyboardWidth = 0.0f;
        keyboardHeight = 0.0f;
        keyboardSizeListener = new KeyboardSizeListener(topViewInsets);
    }

    public static void destroy() {
        tryHideKeyboard();

        if (keyboardSizeListener != null) {
            keyboardSizeListener.destroy();
            keyboardSizeListener = null;
        }
    }

    public static boolean isKeyboardOpened() {
        // "Opened" means a view was passed to showKeyboard and still holds focus; inset sizes are
        // not consulted.
        return focus != null && focus.isFocused();
    }

    public static float getCurrentKeyboardLeft() { return keyboardLeft; }
    public static float getCurrentKeyboardWidth() { return keyboardWidth; }
    public static float getCurrentKeyboardHeight() { return keyboardHeight; }

    public static void showKeyboard(EditText edit) {
        Log.d(LOG_TAG, "KeyboardController.showKeyboard");
        // focus is assigned even when edit is null, so a null argument also clears the remembered
        // view.
        focus = edit;
        if (edit == null) {
            Log.d(LOG_TAG, "KeyboardController.showKeyboard: edit == null");
            return;
        }
        edit.requestFocus();
        // Posting defers showSoftInput until the view's queue has run past the focus request.
        edit.post(() -> {
            var context = AndroidCoreActivity.instance;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    public static void hideKeyboard(View activityRootView) {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboard");
        if (focus != null) {
            focus.clearFocus();
        }
        focus = null;
        InputMethodManager imm =(InputMethodManager) AndroidCoreActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activityRootView.getWindowToken(), 0);
    }

    public static void hideKeyboardByBackPressed() {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboardByBackPressed");
        if (focus != null) {
            // The focused view is passed as the root, and hideKeyboard only uses it for its window
            // token.
            hideKeyboard(focus);
        } else {
            focus = null;
            if (!NativeEditBoxHandler.containsAnyEditBox()) {
                Log.d(LOG_TAG, "KeyboardController.hideKeyboardByBackPressed return");
                return;
            }
            NativeEditBoxHandler.sendKeyboardStateToUnity(false);
        }
    }

    public static void tryHideKeyboard() {
        if (!NativeEditBoxHandler.containsAnyEditBox())
            return;

        if (focus != null) {
            hideKeyboard(focus);
        }
    }

    /**
     * Values are fractions of the top view, so a height of 0.4 means 40% of its height. They are
     * stored before the edit-box check, so the getters stay current even when no edit box exists.
     */
    public static void onKeyboardSizeChanged(float keyLeft, float keyWidth, float keyHeight) {
        keyboardLeft = keyLeft;
        keyboardWidth = keyWidth;
        keyboardHeight = keyHeight;

        Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged");

        if (!NativeEditBoxHandler.containsAnyEditBox()) {
            Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged return");
            return;
        }

        NativeEditBoxHandler.sendKeyboardStateToUnity(false);
    }
}

/*
 * Measures the soft keyboard from the window insets of one top view and reports changes to
 * KeyboardController as fractions of that view's size. The constructor posts its setup, which
 * turns off decor fitting, installs an inset callback and a global layout listener, then requests
 * insets. Each layout pass asks for insets again, and handleKeyboard forwards values only when
 * left, width or height differ from the last ones. destroy detaches both listeners and nulls the
 * view, which the posted setup and the size callbacks check.
 */
package com.my.hustlecastle;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String LOG_TAG = "NativeEditBox";

    private View topViewInsets = null;

    private int keyboardLeftPrevious = 0;
    private int keyboardWidthPrevious = 0;
    private int keyboardHeightPrevious = 0;

    public KeyboardSizeListener(View topViewInsets) {
        this.topViewInsets = topViewInsets;
        topViewInsets.post(()-> {
            // destroy can run before this posted block, and the null check stops setup from
            // attaching listeners to a released view.
            if (this.topViewInsets == null)
                return;

            Log.d(LOG_TAG, "ViewCompat.setOnApplyWindowInsetsListener");
            WindowCompat.setDecorFitsSystemWindows(AndroidCoreActivity.instance.getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(this.topViewInsets, (v, insets) -> {
                Log.d(LOG_TAG, "onApplyWindowInsets");
                var isOpen = insets.isVisible(WindowInsetsCompat.Type.ime());
                var ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                // System bars and the display cutout are included, so a hidden keyboard still
                // yields the navigation bar's bottom and side insets.
                var systems = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Takes the larger value on each side. IME bottom 900 against a nav bar of 48
                // gives 900; with the keyboard hidden, IME bottom 0 gives 48.
                int bottom = Math.max(ime.bottom, systems.bottom);
                int left = Math.max(ime.left, systems.left);
                int right = Math.max(ime.right, systems.right);
                // Width is the space left between the side insets; for example, 1080 - 0 - 63 =
                // 1017.
                handleKeyboard(isOpen, left, this.topViewInsets.getWidth() - left - right, bottom);
                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            });

            // Each global layout calls requestLayout, which asks for insets again, so the callback
            // reruns after layout changes.
            this.topViewInsets.getViewTreeObserver().addOnGlobalLayoutListener(this);
            ViewCompat.requestApplyInsets(this.topViewInsets);
        });
    }

    public void destroy() {
        if (topViewInsets != null) {
            ViewCompat.setOnApplyWindowInsetsListener(topViewInsets, null);
            topViewInsets.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        topViewInsets = null;
    }

    public void requestLayout() {
        if (topViewInsets != null) {
            ViewCompat.requestApplyInsets(topViewInsets);
        }
    }

    @Override
    public void onGlobalLayout() {
        requestLayout();
    }

    private void handleKeyboard(boolean opened, int keyboardLeft, int keyboardWidth, int keyboardHeight) {
        Log.d(LOG_TAG, "handleKeyboard left: " + keyboardLeft + " width: " + keyboardWidth + " height: " + keyboardHeight);
        // Only changed sizes are forwarded. An open or closed switch with identical numbers is not
        // reported.
        if ((keyboardHeight != keyboardHeightPrevious)
                || (keyboardLeft != keyboardLeftPrevious)
                || (keyboardWidth != keyboardWidthPrevious)) {
            if (opened)
                onKeyboardShown(keyboardLeft, keyboardWidth, keyboardHeight);
            else
                onKeyboardClosed(keyboardLeft, keyboardWidth);

            keyboardHeightPrevious = keyboardHeight;
            keyboardLeftPrevious = keyboardLeft;
            keyboardWidthPrevious = keyboardWidth;
        }
    }

    /**
     * Divides by the view's size; for example, a height of 900 over 2400 gives 0.375.
     */
    private void onKeyboardShown(int keyboardLeft, int keyboardWidth, int keyboardHeight) {
        if (topViewInsets == null)
            return;

        Log.d(LOG_TAG, "onKeyboardShown left: " + keyboardLeft + " width: " + keyboardWidth + " height: " + keyboardHeight);

        KeyboardController.onKeyboardSizeChanged((float) keyboardLeft / topViewInsets.getWidth(),
                (float) keyboardWidth / topViewInsets.getWidth(),
                (float) keyboardHeight / topViewInsets.getHeight());
    }

    /**
     * A closed keyboard reports height 0 whatever the bottom inset is, while left and width are
     * still passed on.
     */
    private void onKeyboardClosed(int keyboardLeft, int keyboardWidth) {
        if (topViewInsets == null)
            return;

        Log.d(LOG_TAG, "onKeyboardClosed left: " + keyboardLeft + " width: " + keyboardWidth);
        KeyboardController.onKeyboardSizeChanged((float) keyboardLeft / topViewInsets.getWidth(),
                (float) keyboardWidth / topViewInsets.getWidth(),
                0.0f);
    }
}

/*
 * Small window and view helpers for the showcase screens.
 */
package games.my.mrgs.showcase.internal.utils;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UiUtils {

    /**
     * Hides the status and navigation bars (they come back for a moment on a swipe).
     */
    @SuppressWarnings("deprecation")
    public static void applyFullScreenMode(@NonNull Window window) {
        // The LAYOUT_ flags lay content out as if the bars were hidden, so the layout does not
        // jump when a swipe shows them for a moment.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideIf(boolean hide, @Nullable View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view also gives up its space; a null view is
            // ignored.
            view.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}

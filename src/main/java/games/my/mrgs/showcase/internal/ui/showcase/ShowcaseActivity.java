/*
 * Hosts the showcase full screen. It creates a fragment, binds a new presenter to it through the
 * presenter's factory, and places it in the content frame. On a configuration change it repeats
 * these steps with a fresh pair. After creation and after every focus change it reapplies
 * full-screen window mode with a short delay.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;
import games.my.mrgs.showcase.internal.utils.UiUtils;

public class ShowcaseActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as the
     * application context.
     */
    public static void start(@NonNull Context context) {
        Intent starter = new Intent(context, ShowcaseActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_BEHIND makes this activity follow the orientation of the activity
        // beneath it in the stack.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        settingWindow();
        setContentView(R.layout.mrgs_activity_showcase);

        ShowcaseFragment fragment = ShowcaseFragment.newInstance();
        // The factory calls setPresenter on the fragment, so the fragment holds its presenter
        // before the transaction adds it.
        ShowcasePresenter.newInstance(fragment, (MRGSShowcaseImpl) MRGSShowcase.getInstance());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, ShowcaseFragment.TAG)
                .commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        settingWindow();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment and presenter are rebuilt, not reused, so the layout manager is chosen
        // again for the new screen shape.
        updateFragment();
    }

    private void updateFragment() {
        ShowcaseFragment fragment = ShowcaseFragment.newInstance();
        ShowcasePresenter.newInstance(fragment, (MRGSShowcaseImpl) MRGSShowcase.getInstance());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, ShowcaseFragment.TAG)
                .commit();
    }

    private void settingWindow() {
        // Runs 250 ms later on the main thread. Each call posts its own runnable, so several quick
        // focus changes queue several applications.
        handler.postDelayed(() -> UiUtils.applyFullScreenMode(getWindow()), 250);
    }
}

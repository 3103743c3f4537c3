package games.my.mrgs.advertising.internal;

import android.app.DialogFragment;

/**
 * Base of the full-screen ad dialogs (video, static and playable), shown over the game's activity
 * through its android.app.FragmentManager.
 */
@SuppressWarnings("deprecation")
public abstract class AdsBaseFragment extends DialogFragment {
}

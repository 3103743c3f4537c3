package games.my.mrgs.internal;

import android.app.Activity;

/** A module that also hears the app's lifecycle: the registry forwards each event to it. */
public abstract class MRGSLifecycleModule implements MRGSModule {
    /** The app came to the foreground (its first activity started). */
    public void onApplicationStart(Activity activity) {
    }

    /** The app went to the background (its last activity stopped). */
    public void onApplicationStop(Activity activity) {
    }
}

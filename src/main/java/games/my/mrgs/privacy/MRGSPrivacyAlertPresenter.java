/*
 * Lets the app show a privacy alert from a given activity itself, receiving the alert and a
 * callback that takes a button id string.
 */
package games.my.mrgs.privacy;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.Consumer;

@Keep
public interface MRGSPrivacyAlertPresenter {

    boolean present(
        @NonNull MRGSPrivacyAlert alert,
        @NonNull Activity from,
        @NonNull Consumer<String> actionIdCallback
    );

}

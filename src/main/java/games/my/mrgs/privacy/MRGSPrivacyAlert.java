/*
 * Describes an alert the privacy flow asks to show: its title, message, kind and the buttons to
 * offer.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

@Keep
public interface MRGSPrivacyAlert {

    @NonNull String getTitle();

    @NonNull String getMessage();

    @NonNull MRGSPrivacyAlertKind getKind();

    @NonNull List<MRGSPrivacyAlertButton> getButtons();

}

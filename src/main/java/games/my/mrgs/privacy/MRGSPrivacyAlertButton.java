/*
 * Describes one alert button by id, title and role, with retry, continue and close predefined as
 * id constants.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public interface MRGSPrivacyAlertButton {

    @Keep
    enum Role { NORMAL, CANCEL }

    @NonNull String getId();

    @NonNull String getTitle();

    @NonNull Role getRole();

    String RETRY_ID = "retry";

    String CONTINUE_ID = "continue";

    String CLOSE_ID = "close";
}

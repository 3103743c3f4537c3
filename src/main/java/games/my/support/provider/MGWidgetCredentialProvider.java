package games.my.support.provider;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies the OAuth code the widget page is opened with; a null credential means none is available.
 */
public abstract class MGWidgetCredentialProvider implements MGProvider<MGWidgetCredentialProvider.Credential> {

    @Override
    public abstract void onRequested(Consumer<Credential> callback);

    @Override
    public void onError(MGException error) {
    }

    public static final class Credential {
        public final String oauthCode;

        public Credential(String oauthCode) {
            this.oauthCode = oauthCode;
        }
    }
}

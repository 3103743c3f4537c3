package games.my.support.provider;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies the tokens for the unread-ticket tracking: the request token authorises the HTTP calls,
 * the centrifuge token the WebSocket connection. A null credential means none is available.
 */
public abstract class MGCentrifugeCredentialProvider implements MGProvider<MGCentrifugeCredentialProvider.Credential> {

    @Override
    public abstract void onRequested(Consumer<Credential> callback);

    @Override
    public void onError(MGException error) {
    }

    public static final class Credential {
        public final String requestToken;
        public final String centrifugeToken;

        public Credential(String requestToken, String centrifugeToken) {
            this.requestToken = requestToken;
            this.centrifugeToken = centrifugeToken;
        }
    }
}

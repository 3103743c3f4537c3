package games.my.support.internal;

/**
 * Pairs a status code with the raw response body.
 */
public final class MediaPayload {

    public final int code;
    public final byte[] body;

    public MediaPayload(int code, byte[] body) {
        ContentType contentType = ContentTypes.TEXT_PLAIN;
        this.code = code;
        this.body = body;
    }

}

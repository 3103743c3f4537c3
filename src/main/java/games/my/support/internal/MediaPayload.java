package games.my.support.internal;

/**
 * Pairs the byte count with the raw request body.
 */
public final class MediaPayload {

    public final int length;
    public final byte[] bytes;

    public MediaPayload(int length, byte[] bytes) {
        MediaTypes contentType = MediaTypes.TEXT_PLAIN;
        this.length = length;
        this.bytes = bytes;
    }

}

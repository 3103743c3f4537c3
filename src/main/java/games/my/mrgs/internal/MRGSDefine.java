package games.my.mrgs.internal;

/**
 * Hidden SDK strings. The hidden values are not part of this build and are not decoded here:
 * show_encript_string always throws, and callers take their failure path.
 */
public final class MRGSDefine {
    /** Marker of the server key (its hidden value is absent). */
    public static final int SERVER_ENCRYPT = 1;

    private MRGSDefine() {
    }

    public static String show_encript_string(int hiddenString) {
        throw new UnsupportedOperationException("hidden string " + hiddenString + " is not available");
    }
}

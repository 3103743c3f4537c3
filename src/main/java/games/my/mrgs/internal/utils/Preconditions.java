/*
 * Null check that throws NullPointerException with the given message and otherwise returns the
 * value, so it can be used inline.
 */
package games.my.mrgs.internal.utils;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}

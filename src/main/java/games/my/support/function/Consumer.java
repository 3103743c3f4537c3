package games.my.support.function;

/**
 * Receives one value; the SDK's callback type for results handed back to the caller.
 */
public interface Consumer<T> {
    void accept(T value);
}

package games.my.support.provider;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies a value to the support SDK on request; registered through MGSupport.registerProvider.
 */
public interface MGProvider<T> {
    void onRequested(Consumer<T> callback);

    void onError(MGException error);
}

/*
 * A store of one value of type T that can be read and replaced.
 */
package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;

public interface HistoryStorage<T> {
    @NonNull
    T read();

    void write(T data);
}

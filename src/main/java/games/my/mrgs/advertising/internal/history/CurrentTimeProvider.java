package games.my.mrgs.advertising.internal.history;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.optional.Supplier;

/**
 * The current time in unix seconds.
 */
public class CurrentTimeProvider implements Supplier<Integer> {
    @Override
    public Integer get() {
        return MRGS.timeUnix();
    }
}

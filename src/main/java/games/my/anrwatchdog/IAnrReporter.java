package games.my.anrwatchdog;

import games.my.anrwatchdog.errors.ANRError;

/**
 * A receiver of ANR errors, found through ServiceLoader (META-INF/services).
 */
public interface IAnrReporter {
    boolean isActive();

    void report(ANRError error);
}

package games.my.heart.anrwatchdog;

/**
 * Where ANRSupervisor sends the reports it logs.
 */
public interface IANRReporter {
    void trackError(Exception e);

    void sendCachedErrors();

    Boolean isReady();
}

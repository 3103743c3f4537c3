package games.my.anrwatchdog;

/**
 * The application's own ANR handling, given to Controller.enableWatchDog.
 */
public interface IANRHandler {
    /**
     * @return true if the application handled the ANR itself, so it is neither saved nor reported
     */
    boolean OnANR(long duration);

    void OnWarnANR();
}

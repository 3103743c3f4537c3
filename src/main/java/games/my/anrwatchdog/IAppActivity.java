package games.my.anrwatchdog;

/**
 * Foreground state of the application, as the watchdog needs it.
 */
public interface IAppActivity {
    boolean isApplicationInactive();

    /**
     * Blocks the calling thread until the application is active.
     */
    void waitForApplicationActive();
}

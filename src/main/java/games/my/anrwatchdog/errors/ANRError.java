package games.my.anrwatchdog.errors;

/**
 * An application-not-responding error. Its cause chain holds the collected thread stacks.
 */
public class ANRError extends Error {
    private static final long serialVersionUID = 1L;

    public ANRError(String message, SerializedStackTrace threads) {
        super(message, threads);
    }

    /**
     * The watchdog thread's own stack says nothing about the stall, so none is kept.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}

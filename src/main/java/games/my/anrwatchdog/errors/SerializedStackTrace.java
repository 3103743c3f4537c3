package games.my.anrwatchdog.errors;

/**
 * One thread's stack, named "name (state = S)"; the cause is the next thread's stack.
 */
public class SerializedStackTrace extends Throwable {
    private static final long serialVersionUID = 1L;

    public SerializedStackTrace(String title, StackTraceElement[] trace, SerializedStackTrace cause) {
        super(title, cause);
        setStackTrace(trace);
    }

    /**
     * Keeps the stack given to the constructor instead of the collecting thread's own.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}

/*
 * Static wrappers over android.util.Log. Each one converts the message with String.valueOf, so a
 * null message logs as "null" instead of failing.
 */
package games.my.mrgs;

import android.util.Log;

/** The SDK's log: every line goes to logcat under the tag "MRGService". */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Verbose log. */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void error(Throwable error) {
        // The throwable's toString serves as the message, and its stack trace is appended after
        // it.
        Log.e(TAG, String.valueOf(error), error);
    }

    /** Logs the name of the calling method. */
    public static void function() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Index 3 is read as the method that called function; with fewer than four frames nothing
        // is logged.
        if (trace.length > 3) {
            Log.v(TAG, trace[3].getClassName() + "." + trace[3].getMethodName());
        }
    }
}

/*
 * Converts an ANRError into a JSON object with three strings: one selected thread's stack, the
 * full printed trace, and the message text after ". Context: ". Each Throwable in the cause chain
 * is read as one thread whose message starts with the thread name and state. The selection prefers
 * a BLOCKED thread, then the main thread, then the first cause.
 */
package games.my.zc.anrreporter;

import games.my.anrwatchdog.errors.ANRError;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final class AnrReportFormatter {

    private static final String CONTEXT_MARKER = ". Context: ";

    private AnrReportFormatter() {}

    static JSONObject toJson(ANRError error) throws JSONException {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        JSONObject o = new JSONObject();
        o.put("stacktrace", formatSelectedStack(error));
        o.put("fullLog", sw.toString());
        o.put("contextJson", extractContext(error.getMessage()));
        return o;
    }

    /**
     * Text after the first marker is returned, e.g. "ANR. Context: {\"a\":1}" gives {"a":1}. A
     * null message or one without the marker gives an empty string.
     */
    private static String extractContext(String message) {
        if (message == null) {
            return "";
        }
        int from = message.indexOf(CONTEXT_MARKER);
        if (from < 0) {
            return "";
        }
        from += CONTEXT_MARKER.length();
        return message.substring(from);
    }

    private static String formatSelectedStack(ANRError error) {
        final Throwable cause = error.getCause();
        Throwable t = cause;
        Throwable main = null;
        Throwable blocked = null;
        // The loop remembers the last main-thread entry it passes and stops at the first BLOCKED
        // one. A blocked main thread matches both tests before the break.
        while (t != null) {
            final String threadInfo = t.getMessage();
            if (threadInfo != null) {
                if (threadInfo.startsWith("main (state = ")) {
                    main = t;
                }
                if (threadInfo.endsWith(" (state = BLOCKED)")) {
                    blocked = t;
                    break;
                }
            }
            t = t.getCause();
        }
        t = blocked;
        if (t == null) {
            t = main;
        }
        // Neither a blocked nor a main thread was found: use the first cause
        if (t == null) {
            t = cause;
        }
        // This happens only when the error has no cause; the stacktrace field is then empty.
        if (t == null) {
            return "";
        }
        // The result is "Thread " plus the thread message, followed by one "\n  at <frame>" line
        // per stack element.
        StringBuilder sb = new StringBuilder();
        sb.append("Thread ").append(t.getMessage());
        for (StackTraceElement frame : t.getStackTrace()) {
            sb.append("\n  at ").append(frame);
        }
        return sb.toString();
    }
}

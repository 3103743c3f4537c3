/*
 * Collects saved ANR reports from the watchdog library into a JSON array string.
 * readSavedReportsJson puts a fresh array in a thread-local and calls Controller.reportSavedAnrs.
 * Entries that report adds on the same thread during that call are returned. isActive is true only
 * while the array is set, and report keeps at most five entries.
 */
package games.my.zc.anrreporter;

import android.util.Log;

import games.my.anrwatchdog.Controller;
import games.my.anrwatchdog.IAnrReporter;
import games.my.anrwatchdog.errors.ANRError;

import org.json.JSONArray;

@SuppressWarnings("unused")
public final class AnrReportBridge implements IAnrReporter {

    private static final int MAX_REPORTS = 5;
    private static final ThreadLocal<JSONArray> REPORTS = new ThreadLocal<>();
    private static final String TAG = "ZC ANR";

    public static String readSavedReportsJson() {
        JSONArray reports = new JSONArray();
        REPORTS.set(reports);
        try {
            // A false result throws IllegalStateException, and finally still clears the
            // thread-local so that later calls see isActive false.
            if (!Controller.reportSavedAnrs()) {
                throw new IllegalStateException("No active ANR reporter for saved reports");
            }
            return reports.toString();
        } finally {
            REPORTS.remove();
        }
    }

    @Override
    public boolean isActive() {
        return REPORTS.get() != null;
    }

    @Override
    public void report(ANRError error) {
        JSONArray reports = REPORTS.get();
        // Reports from other threads or outside readSavedReportsJson find no array and are
        // dropped, as are the sixth and later reports.
        if (reports == null || reports.length() >= MAX_REPORTS) {
            return;
        }
        try {
            reports.put(AnrReportFormatter.toJson(error));
        } catch (Exception e) {
            Log.w(TAG, "Failed to convert saved ANR", e);
        }
    }
}

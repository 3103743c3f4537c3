/*
 * Saves two ANR records through Dumper and reads them back with
 * AnrReportBridge.readSavedReportsJson, checking the JSON fields it builds and that a read removes
 * them.
 */
package games.my.zc.anrreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import games.my.anrwatchdog.Controller;
import games.my.anrwatchdog.Dumper;
import games.my.anrwatchdog.errors.ANRError;
import games.my.anrwatchdog.errors.SerializedStackTrace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnrReportBridgeTest {
    /**
     * A single frame, so the expected stacktrace text is one "at" line.
     */
    private static final StackTraceElement[] LOCK = {new StackTraceElement("game.Save", "lock", "Save.java", 7)};

    @Test
    public void returnsTheSavedAnrsOnceWithTheBlockedThreadFirstAndTheContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Controller.setContext(app);
        // The blocked worker is chained behind main's trace; each report's stacktrace shows the
        // worker, while fullLog keeps main.
        SerializedStackTrace blocked = new SerializedStackTrace("worker (state = BLOCKED)", LOCK, null);
        SerializedStackTrace main = new SerializedStackTrace("main (state = RUNNABLE)", new StackTraceElement[0], blocked);
        // The first message carries a JSON context after "Context: ", the second none, so one
        // report's contextJson is that object and the other's is empty.
        Dumper.saveAnr(new ANRError("ANR for 5000 ms. Context: {\"scene\":\"map\"}", main), app);
        Dumper.saveAnr(new ANRError("ANR for 4600 ms", main), app);

        JSONArray reports = new JSONArray(AnrReportBridge.readSavedReportsJson());
        assertEquals(2, reports.length());
        String contexts = "";
        for (int i = 0; i < 2; i++) {
            JSONObject report = reports.getJSONObject(i);
            assertEquals("Thread worker (state = BLOCKED)\n  at game.Save.lock(Save.java:7)", report.getString("stacktrace"));
            assertTrue(report.getString("fullLog").contains("main (state = RUNNABLE)"));
            contexts += "[" + report.getString("contextJson") + "]";
        }
        // The order of saved reports is not fixed, so both orders of the two contexts pass.
        assertTrue(contexts.equals("[{\"scene\":\"map\"}][]") || contexts.equals("[][{\"scene\":\"map\"}]"));
        // The second read returns an empty array: each saved ANR comes back once.
        assertEquals("[]", AnrReportBridge.readSavedReportsJson());
    }
}

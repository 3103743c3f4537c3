/*
 * Starts ANRSupervisor with a context label, stalls the main looper and checks the report file
 * that results. The first line of the file must carry the label, and the rest must be JSON whose
 * threads array marks a supervised thread.
 */
package games.my.heart.anrwatchdog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.my.zc.anrreporter.AnrFileReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ANRSupervisorTest {
    @Test
    public void aStalledMainLooperIsWrittenAsAJsonThreadReport() throws Exception {
        ANRSupervisor.Start(200, 50);
        ANRSupervisor.SetContext("battle");
        Thread.sleep(800); // the main looper (this thread) answers nothing meanwhile
        ANRSupervisor.Stop();
        // Runs main-looper work left over from the stall after the supervisor has stopped.
        shadowOf(Looper.getMainLooper()).idle();

        // Only .txt files in the reporter directory count, and the last one listed is the one
        // read.
        File[] reports = new File(AnrFileReporter.getAnrDirPath()).listFiles((d, name) -> name.endsWith(".txt"));
        assertTrue(reports.length > 0);
        String text = new String(Files.readAllBytes(reports[reports.length - 1].toPath()), "UTF-8");
        assertTrue(text, text.startsWith("[CONTEXT: battle] \n"));
        // The JSON starts after the first newline, past the context line.
        JSONArray threads = new JSONObject(text.substring(text.indexOf('\n') + 1)).getJSONArray("threads");
        boolean supervised = false;
        for (int i = 0; i < threads.length(); i++) {
            // optBoolean gives false for a thread without the key, so one marked thread is enough.
            supervised |= threads.getJSONObject(i).optBoolean("supervised");
        }
        assertTrue(supervised);
    }
}

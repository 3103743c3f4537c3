/*
 * Saves each reported ANR exception's message as its own text file in an "anr" folder under the
 * app's private files directory. The app context comes from the current application by reflection,
 * so no Context is passed in; when it can't be found, saving is skipped and the path lookup gives
 * null. Each report is written to a temporary file, synced, then renamed into place. Reports are
 * never held in memory, so sending cached errors does nothing.
 */
package games.my.zc.anrreporter;

import android.content.Context;
import android.util.Log;

import games.my.heart.anrwatchdog.IANRReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class AnrFileReporter implements IANRReporter {
    private static final String TAG = "AnrFileReporter";
    private static final String ANR_DIR = "anr";

    private static File getAnrDir() {
        Context ctx = getAppContext();
        if (ctx != null) {
            return new File(ctx.getFilesDir(), ANR_DIR);
        }
        return null;
    }

    public static String getAnrDirPath() {
        File dir = getAnrDir();
        return dir != null ? dir.getAbsolutePath() : null;
    }

    private static Context getAppContext() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThreadClass.getDeclaredMethod("currentApplication");
            // currentApplication is static, so it is invoked with no receiver; any reflection
            // failure below yields null.
            return (Context) currentApplication.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void trackError(Exception e) {
        try {
            File dir = getAnrDir();
            if (dir == null) {
                Log.e(TAG, "no app context, ANR report skipped");
                return;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "failed to create dir " + dir.getAbsolutePath());
                return;
            }
            String message = e != null ? e.getMessage() : null;
            // Falls back to the exception's string form, or "null" when no exception was given.
            if (message == null) message = String.valueOf(e);

            long timestamp = System.currentTimeMillis();
            // The ".tmp" name keeps a half-written report from showing up under its final name.
            File outFile = new File(dir, "anr_" + timestamp + ".txt.tmp");
            File targetFile = new File(dir, "anr_" + timestamp + ".txt");
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                fos.write(message.getBytes("UTF-8"));
                fos.flush();
                // Forces the bytes to storage before the rename, so a renamed report is not left
                // empty.
                fos.getFD().sync();
            } finally {
                fos.close();
            }
            if (!outFile.renameTo(targetFile)) {
                // Removes the temp file so a failed rename leaves nothing behind.
                outFile.delete();
                Log.e(TAG, "failed to rename ANR report into place");
            }
        } catch (Throwable t) {
            // Catches everything so a failed save never reaches the caller.
            Log.e(TAG, "failed to save ANR report", t);
        }
    }

    @Override
    public void sendCachedErrors() {
        // reports are written straight to disk in #trackError(..)
    }

    @Override
    public Boolean isReady() {
        return true;
    }
}

/*
 * Static file helpers that log failures instead of throwing: a read returns null, a write returns
 * false, and a failed delete is only logged.
 */
package games.my.mrgs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /** The file's bytes, or null when it is missing or unreadable. */
    @Nullable
    public static byte[] readFile(@NonNull File file) {
        // A directory or a missing path returns null without logging; only an I/O failure during
        // the read is logged.
        if (!file.isFile()) return null;
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager.readFile " + file, e);
            return null;
        }
    }

    /** Writes the bytes, creating parent folders; false on failure. */
    public static boolean writeFile(@NonNull byte[] data, @NonNull File file) {
        File parent = file.getParentFile();
        // The result of mkdirs is ignored; if it fails, opening the stream throws and the method
        // returns false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // An existing file is overwritten, and try-with-resources closes the stream even when the
        // write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager.writeFile " + file, e);
            return false;
        }
    }

    public static void deleteFileSilently(@Nullable File file) {
        // A file that does not exist is not a failure; only a failed delete of an existing file is
        // logged, at debug level.
        if (file != null && file.exists() && !file.delete()) {
            MRGSLog.d("MRGSFileManager could not delete " + file);
        }
    }
}

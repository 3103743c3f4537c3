package games.my.mrgs.showcase.internal.utils;

import androidx.annotation.NonNull;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the folder with everything in it; a missing folder is no error.
     */
    public static boolean deleteDirectory(@NonNull File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return directory.delete() || !directory.exists();
    }
}

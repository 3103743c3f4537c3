/*
 * Extracts every entry of a zip file into a destination folder, creating folders as entries need
 * them. Each target path is made canonical and must start with the destination's canonical path
 * plus a separator, so an entry like ../x stops the extraction. Files written before a failing
 * entry stay on disk.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSStreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded playable archive next to it.
 */
public class ZipExtractor {

    /**
     * Returns false on a read or write error, or on an entry that would land outside destDir.
     */
    public static boolean unpackZip(@NonNull String destDir, @NonNull File zip) {
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator stops a sibling such as dest2 from passing the prefix test
            // for dest.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    MRGSLog.error("ZipExtractor entry outside of the folder: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    target.mkdirs();
                    continue;
                }
                //noinspection ResultOfMethodCallIgnored
                target.getParentFile().mkdirs();
                try (OutputStream output = new FileOutputStream(target)) {
                    // Copies only the current entry, because ZipInputStream ends reads at the
                    // entry's end; only the output file is closed, not the zip stream.
                    MRGSStreamUtils.copy(input, output);
                }
            }
            return true;
        } catch (IOException e) {
            MRGSLog.error("ZipExtractor can not unpack " + zip, e);
            return false;
        }
    }
}

/*
 * Persists ANR errors across process death using Java serialization. saveAnr writes each error to
 * its own file in an "anrs" folder under the app's files directory, and loadAnrs reads every file
 * back and deletes it. Both return quietly with a log entry when there is no context or no folder.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import games.my.anrwatchdog.errors.ANRError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class Dumper {

    public static void saveAnr(ANRError error, Context context) {
        var directory = getSaveDirectory(true, context);
        if(directory == null){
            Log.e("ANR WatchDog", "Directory for saving ANRs can't be found, operation canceled");
            return;
        }
        String uuid;
        File file;
        // A random UUID name is retried until an unused one is found, so a save does not overwrite
        // an earlier dump.
        do {
            uuid = UUID.randomUUID().toString();
            file = new File(directory, uuid);
        } while(file.exists());

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!file.createNewFile()) {
                Log.e("ANR WatchDog", "Failed to create file " + file.getAbsolutePath());
                return;
            }

            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(error);
            oos.close();
            Log.d("ANR WatchDog", "Saved ANR to " + file.getAbsolutePath());
        } catch (IOException exception) {
            Log.e("ANR WatchDog", "Failed to save ANR", exception);
        } finally {
            // Closing the ObjectOutputStream also closes the file stream under it, so the raw
            // stream is closed directly only when the object stream was never built.
            if(oos == null) {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("ANR WatchDog", "Failed to close file output stream", e);
                    }
                }
            } else {
                try {
                    oos.close();
                } catch (IOException e) {
                    Log.e("ANR WatchDog", "Failed to close output stream", e);
                }
            }
        }
    }

    @Nullable
    public static ArrayList<ANRError> loadAnrs(Context context){
        // Loading never creates the folder. A missing folder or an empty listing returns null
        // rather than an empty list, which callers must check.
        var directory = getSaveDirectory(false, context);
        if(directory == null)
            return null;
        var children = directory.listFiles();
        if(children == null || children.length == 0)
            return null;

        ArrayList<ANRError> errors = new ArrayList<>();
        // Files that fail to deserialize are skipped, so the list may be shorter than the number
        // of files.
        for(var child : children){
            var error = loadErrorFromFile(child);
            if(error != null)
                errors.add(error);
        }
        return errors;
    }

    @Nullable
    private static File getSaveDirectory(boolean createIfMissing, Context context){
        if(context == null){
            Log.e("ANR WatchDog", "Failed to get directory for dumped ANRs. Context doesn't exist");
            return null;
        }
        var directory = new File(context.getFilesDir(), "anrs");
        if(createIfMissing && !directory.exists() && !directory.mkdirs()){
            Log.e("ANR WatchDog", "Failed to create directory for dumped ANRs");
            return null;
        }
        if(directory.exists()) {
            Log.d("ANR WatchDog", "ANR Save directory: " + directory.getAbsolutePath());
            return directory;
        }
        else
            return null;
    }

    @Nullable
    private static ANRError loadErrorFromFile(File file){
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        ANRError error = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            error = (ANRError) objectInputStream.readObject();
            return error;
        } catch (Throwable exception){
            Log.e("ANR WatchDog", "Failed to load anr from dump", exception);
            return null;
        } finally {
            if(objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    Log.e("ANR WatchDog", "Failed to close output stream", e);
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("ANR WatchDog", "Failed to close file output stream", e);
                }
            }
            // Runs after both success and failure, so unreadable dumps are removed too and nothing
            // is loaded twice.
            if(!file.delete()){
                Log.e("ANR WatchDog", "Failed to delete ANR file at path " + file.getAbsolutePath());
            }
        }
    }
}

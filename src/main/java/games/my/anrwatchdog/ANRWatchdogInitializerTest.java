/*
 * Triggers a deliberate ANR on the next launch, for testing. causeAnrOnNextStart leaves an empty
 * marker file in the cache directory. On startup, create removes that file off the main thread
 * and, only if the removal succeeded, blocks the main thread for 15 seconds. The marker is deleted
 * before the block, so each marker freezes only one start.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ANRWatchdogInitializerTest implements Initializer<ANRWatchdogInitializerTest> {
    private final static String controlFileName = "anr_on_start";
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the existence check and the delete on a new thread, then hands the result back on the
     * main thread; the callback gets true only when the file existed and was deleted.
     */
    private void deleteFileIfExistsAsync(Context context, String fileName, Consumer<Boolean> callback){
        new Thread(()->{
            File controlFile = new File(context.getCacheDir(), fileName);
            Log.d("ANR WatchDog", controlFile.getAbsolutePath());
            boolean deleted = false;
            if(controlFile.exists()){
                deleted = controlFile.delete();
            }
            boolean finalDeleted = deleted;
            mainThreadHandler.post(()-> callback.accept(finalDeleted));
        }).start();
    }

    public static void causeAnrOnNextStart(@NonNull Context context){
        File controlFile = new File(context.getCacheDir(), controlFileName);
        Log.d("ANR WatchDog", controlFile.getAbsolutePath());
        // An existing marker means an ANR is already scheduled, so nothing is created.
        if(controlFile.exists())
            return;
        try {
            if(controlFile.createNewFile())
                Log.d("ANR WatchDog", "File " + controlFile.getAbsolutePath() + " created." +
                        "The app should get an ANR error on the next start.");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    @Override
    public ANRWatchdogInitializerTest create(@NonNull Context context) {
        Log.d("ANR WatchDog", "Checking if we should ANR on start?");
        deleteFileIfExistsAsync(context, controlFileName, deleted -> {
            if(!deleted)
                return;
            Log.d("ANR WatchDog", "Twinkle twinkle little star...");
            // Posted as a separate message, so the sleep occupies the main looper after the
            // callback returns; 15 s exceeds the default 4500 ms watchdog timeout.
            mainThreadHandler.post(()->{
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        });

        return this;
    }

    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        // Depends on the watchdog initializer so the watchdog is already running when the block
        // starts.
        return Collections.singletonList(ANRWatchdogInitializer.class);
    }
}

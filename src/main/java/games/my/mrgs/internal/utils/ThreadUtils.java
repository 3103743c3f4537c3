package games.my.mrgs.internal.utils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void invokeInBackground(Runnable runnable) {
        MRGSThreadUtil.invokeInBackground(runnable);
    }

    /**
     * Runs the task in the background and hands its result to the consumer on the main thread:
     * the outer Optional is empty when the task threw.
     */
    public static <T> void invokeInBackground(Callable<T> task, Consumer<Optional<T>> consumer) {
        MRGSThreadUtil.invokeInBackground(() -> {
            Optional<T> result;
            try {
                result = Optional.ofNullable(task.call());
                if (!result.isPresent()) result = Optional.empty();
            } catch (Exception e) {
                MRGSLog.error("ThreadUtils background task failed", e);
                result = Optional.empty();
            }
            Optional<T> r = result;
            MRGSThreadUtil.runOnUiThread(() -> consumer.accept(r));
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        MRGSThreadUtil.runOnUiThread(runnable);
    }

    public static void sleepSafe(long millis) {
        MRGSThreadUtil.sleepSilently(millis);
    }
}

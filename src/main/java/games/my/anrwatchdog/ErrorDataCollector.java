/*
 * Builds a chained SerializedStackTrace snapshot of selected threads for an ANR report. Without a
 * prefix, only the main thread is captured. With one, it captures the main thread, every BLOCKED
 * thread and threads whose names start with the prefix. These are sorted and linked, each record
 * receiving the previous one, so the returned record is the main thread's.
 */
package games.my.anrwatchdog;

import android.os.Looper;
import android.util.Log;

import games.my.anrwatchdog.errors.SerializedStackTrace;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class ErrorDataCollector {
    private static SerializedStackTrace GetMainThreadData(){
        Thread mainThread = Looper.getMainLooper().getThread();
        var trace = mainThread.getStackTrace();
        return new SerializedStackTrace(getThreadTitle(mainThread), trace, null);
    }

    static SerializedStackTrace CollectData(String threadNamePrefix, boolean includeEmptyTraces){
        if(threadNamePrefix == null){
            return GetMainThreadData();
        }
        var mainThread = Looper.getMainLooper().getThread();
        // Main thread goes last, the rest in reverse name order
        Map<Thread, StackTraceElement[]> threadTraces = new TreeMap<>((o1, o2) -> {
            if (o1 == o2){
                return 0;
            }
            else if (o1 == mainThread){
                return 1;
            }
            else if (o2 == mainThread){
                return -1;
            }
            else{
                int byName = o2.getName().compareTo(o1.getName());
                // Equal names fall back to thread id, because TreeMap treats a zero comparison as
                // the same key and would drop one of the threads.
                return byName != 0 ? byName : Long.compare(o2.getId(), o1.getId());
            }
        });

        for (var t : Thread.getAllStackTraces().entrySet()) {
            var thread = t.getKey();
            var trace = t.getValue();
            if(!includeEmptyTraces && trace.length == 0)
                continue;
            boolean shouldAdd = thread == mainThread;
            shouldAdd |= thread.getState() == Thread.State.BLOCKED;
            shouldAdd |= thread.getName().startsWith(threadNamePrefix);
            if(shouldAdd){
                threadTraces.put(thread, trace);
            }
        }
        // Covers the case where the main thread's empty trace was filtered out, so the result is
        // never null when a prefix is given.
        if(!threadTraces.containsKey(mainThread))
            threadTraces.put(mainThread, mainThread.getStackTrace());
        SerializedStackTrace prevStack = null;
        for (var t : threadTraces.entrySet()) {
            var trace = t.getValue();
            if(trace == null || Arrays.asList(trace).contains(null))
                Log.d("ANR WatchDog", "Stack is null!");
            // Example: threads "A" and "B" plus main are visited as B, A, main; A's record
            // receives B's, and main's receives A's.
            prevStack = new SerializedStackTrace(getThreadTitle(t.getKey()), trace, prevStack);
            prevStack.fillInStackTrace();
        }
        return prevStack;
    }

    private static String getThreadTitle(Thread thread) {
        return thread.getName()
                + " (state = " + thread.getState() + ")";
    }
}

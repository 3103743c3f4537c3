/*
 * Watches a looper thread for hangs by posting a callback to it at a fixed interval and waiting a
 * bounded time for that callback to run. run() is the loop and is meant for its own thread: it
 * sleeps mCheckInterval ms, posts an ANRSupervisorCallback through mHandler, then waits up to
 * mTimeoutCheck ms for it. When the callback has not run, the loop either logs a JSON dump of
 * chosen threads' top frames or just a context header, and may then kill the process depending on
 * the terminate flags. The synchronized setters, Stop and Resume share state with that loop, and
 * Stop ends it at the next CheckStopped.
 */
package games.my.heart.anrwatchdog;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;

class ANRSupervisorRunnable implements Runnable
{
    private boolean mStopped;
    /**
     * True whenever run() is not looping, both before it starts and after it exits; IsStopped
     * reads it from other threads.
     */
    private volatile boolean mStopCompleted = true;

    // Settings params
    private Handler mHandler;
    private int mTimeoutCheck;
    private int mCheckInterval;
    private boolean mQuitGameOnGmsAnr = false;
    private boolean mForceTerminateOnAnr = false;
    private String mContext = "EMPTY";
    /**
     * Milliseconds that LogAnr sleeps after writing the log, before any termination step.
     */
    private int mLogWaitDelay = 0;
    private boolean mWithStackTrace = true;
    private boolean mWithLog = true;

    public ANRSupervisorRunnable(Looper      handlerLoop,
                                 int mainThreadTimeout,
                                 int checkInterval)
    {
        ANRSupervisor.Log("Installing ANR Supervisor on " +
                          handlerLoop +
                          " timeout: " +
                          mainThreadTimeout +
                          " checkInterval:" +
                          checkInterval);
        mHandler = new Handler(handlerLoop);
        mTimeoutCheck = mainThreadTimeout;
        mCheckInterval = checkInterval;
    }

    /**
     * Called after each check: when Stop has been called, it waits up to one second, which
     * releases the lock so Resume can run, then throws InterruptedException to end run() if still
     * stopped.
     */
    private synchronized void CheckStopped()
            throws InterruptedException
    {
        if(mStopped)
        {
            wait(1000);
            if(mStopped)
                throw new InterruptedException();
        }
    }

    /**
     * Logs a context header plus JSON for the watched thread, threads named main or UnityMain, and
     * every BLOCKED thread. It then ends the app when forced, or when mQuitGameOnGmsAnr is set and
     * a blocked thread shows a gms.ads class.
     */
    private synchronized void LogAndTerminate()
    {
        ByteArrayOutputStream logOutputStream = new ByteArrayOutputStream();
        PrintStream ps = MakeStreamWithContext(logOutputStream);
        ps.print("{\"threads\":[");

        Map<Thread, StackTraceElement[]> tracesByThread = Thread.getAllStackTraces();
        Locale currentLocale = Locale.getDefault();
        Thread handlerThread = mHandler.getLooper().getThread();
        boolean needsTerminate = false;
        boolean firstThread = true;
        for(Thread curThread : tracesByThread.keySet())
        {
            boolean isBlocked = curThread.getState() == Thread.State.BLOCKED;
            if(curThread == handlerThread ||
               curThread.getName().equals("main") ||
               curThread.getName().equals("UnityMain") ||
               isBlocked)
            {
                // Entries are separated by commas, and the first entry gets none.
                if (firstThread)
                    firstThread = !firstThread;
                else
                    ps.print(",");

                ps.print(
                        String.format(currentLocale, "{\"name\":\"%s\",\"state\":\"%s\"", curThread.getName(), curThread.getState())
                );

                if (curThread == handlerThread) {
                    ps.print(",\"supervised\":true");
                }

                final StackTraceElement[] stackTraceElements = tracesByThread.get(curThread);
                // Threads with an empty stack are written without a stack key.
                if(stackTraceElements.length > 0)
                {
                    ps.print(",\"stack\":[");

                    int firstTuple = 0;
                    // Only frames 0 to 2 are written and scanned; for example, a blocked thread
                    // whose five frames have gms.ads only at frame 4 does not set needsTerminate.
                    for (int i = 0, stackTraceSize = Math.min(stackTraceElements.length, 3); i < stackTraceSize; i++)
                    {
                        if (firstTuple++ != 0)
                            ps.print(",");

                        final StackTraceElement tuple = stackTraceElements[i];
                        ps.print(String.format(currentLocale,
                                    "{\"func\":\"%s.%s\",\"file\":\"%s\",\"line\":%d}", tuple.getClassName(), tuple.getMethodName(),
                                    tuple.getFileName(), tuple.getLineNumber()));

                        // Only frames of BLOCKED threads count toward the GMS quit rule.
                        if (isBlocked && tuple.getClassName().contains("gms.ads"))
                            needsTerminate = true;
                    }

                    ps.print("]");
                }

                ps.print("}");
            }
        }
        ps.print("]}");


        LogAnr(logOutputStream);

        // A forced terminate takes priority; otherwise the GMS rule needs both the flag and a
        // matching frame.
        if(mForceTerminateOnAnr)
            TerminateGame();
        else if(mQuitGameOnGmsAnr && needsTerminate)
            TerminateGame();
    }

    /**
     * Logs the collected bytes as one error message, then sleeps mLogWaitDelay ms; an interrupt
     * cuts the sleep short and is only logged.
     */
    private synchronized void LogAnr(ByteArrayOutputStream logOutputStream)
    {
        final String errorMessage = new String(logOutputStream.toByteArray());
        ANRSupervisor.LogError(errorMessage);
        try
        {
            Thread.sleep(mLogWaitDelay);
        }
        catch (InterruptedException e)
        {
            ANRSupervisor.Log("Interruption caught in logging.");
        }
    }

    private synchronized PrintStream MakeStreamWithContext(ByteArrayOutputStream logOutputStream)
    {
        final PrintStream ps = new PrintStream(logOutputStream);

        // Every log starts with this one-line context header, even when no thread data follows.
        ps.print(String.format(Locale.getDefault(), "[CONTEXT: %s] \n", mContext));

        return ps;
    }

    /**
     * Ends the app by killing this process's own pid, with System.exit as a further step.
     */
    private synchronized void TerminateGame()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
        ANRSupervisor.Log("Exiting the app");
        System.exit(0);
    }

    /**
     * Used when stack traces are off: it logs only the context header when mWithLog is set. Only
     * mForceTerminateOnAnr can end the app here, because no frames are scanned for the GMS rule.
     */
    private synchronized void TerminateWithoutStackTrace()
    {
        if(mWithLog)
        {
            ByteArrayOutputStream logOutputStream = new ByteArrayOutputStream();
            MakeStreamWithContext(logOutputStream);
            LogAnr(logOutputStream);
        }

        if(mForceTerminateOnAnr)
            TerminateGame();
    }

    /**
     * Reports whether run() has finished or not yet started, not whether Stop was requested.
     */
    synchronized boolean IsStopped()
    {
        return mStopCompleted;
    }

    synchronized void Resume()
    {
        ANRSupervisor.Log("Resuming...");
        mStopped = false;
    }

    /**
     * Both values are in milliseconds; run() reads them each cycle, so they apply to later checks.
     */
    synchronized void SetCheckSettings(int timeout, int checkInterval)
    {
        mTimeoutCheck = timeout;
        mCheckInterval = checkInterval;
    }

    synchronized void SetCollectStackTrace(boolean withTrace)
    {
        mWithStackTrace = withTrace;
    }

    synchronized void SetContext(String context)
    {
        mContext = context;
    }

    synchronized void SetForceTerminateOnAnr(boolean enabled)
    {
        mForceTerminateOnAnr = enabled;
    }

    synchronized void SetLogOnAnr(boolean enabled)
    {
        mWithLog = enabled;
    }

    synchronized void SetLogWaitDelay(int delay)
    {
        mLogWaitDelay = delay;
    }

    synchronized void SetQuitGameOnGmsAnr(boolean enabled)
    {
        mQuitGameOnGmsAnr = enabled;
    }

    synchronized void Stop()
    {
        ANRSupervisor.Log("Stopping...");
        mStopped = true;
    }

    public void run()
    {
        // Set to false before looping so that IsStopped reports the loop as running.
        mStopCompleted = false;
        // Thread.interrupted clears the flag; an interrupt during sleep or wait is caught below
        // instead.
        while (!Thread.interrupted())
        {
            try
            {
                Thread.sleep(mCheckInterval);
                ANRSupervisor.Log("Check for ANR...");
                ANRSupervisorCallback cb = new ANRSupervisorCallback();
                // Holding cb's lock while posting means the callback's synchronized run cannot set
                // the flag and notify until wait releases the lock, so the wake-up cannot be
                // missed.
                synchronized(cb)
                {
                    mHandler.post(cb);
                    // Returns on notify, on timeout or on a spurious wake-up; a timeout of 0 waits
                    // until the callback runs.
                    cb.wait(mTimeoutCheck);
                    // The flag, not the way wait returned, decides whether the looper responded.
                    if (!cb.isCalled())
                    {
                        ANRSupervisor.Log("Thread " +
                                          mHandler.getLooper() +
                                          " DID NOT respond within " +
                                          mTimeoutCheck +
                                          " milliseconds");
                        if(mWithStackTrace)
                            LogAndTerminate();
                        else
                            TerminateWithoutStackTrace();
                    }
                }
                // Ends the loop through InterruptedException when Stop was called and Resume did
                // not follow within a second.
                CheckStopped();
            }
            catch (InterruptedException ex)
            {
                ANRSupervisor.Log("Interruption caught.");
                break;
            }
        }
        // Reached on both exits, the interrupt check and the catch, so IsStopped turns true either
        // way.
        mStopCompleted = true;
        ANRSupervisor.Log("supervision stopped");
    }
}

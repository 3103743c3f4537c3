/*
 * Callback posted to the watched looper; running it sets a flag and wakes threads waiting on this
 * object.
 */
package games.my.heart.anrwatchdog;

class ANRSupervisorCallback implements Runnable
{
    private boolean mCalled = false;

    public ANRSupervisorCallback()
    {
    }

    synchronized boolean isCalled()
    {
        return mCalled;
    }

    public synchronized void run()
    {
        mCalled = true;
        this.notifyAll();
    }
}

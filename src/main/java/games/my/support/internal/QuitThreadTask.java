/*
 * A Runnable that calls quitSafely on the given WebSocketClient's handler thread, skipping the
 * call once that thread is no longer alive.
 */
package games.my.support.internal;

public final class QuitThreadTask implements Runnable {

    public final WebSocketClient worker;

    public QuitThreadTask(WebSocketClient worker) {
        this.worker = worker;
    }


    @Override
    public void run() {
        if (worker.handlerThread.isAlive()) {
            worker.handlerThread.quitSafely();
        }
    }
}

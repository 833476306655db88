package app.tasks;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the wrapped task on the thread it is posted to, then releases the latch that the posting
 * thread waits on (kind 15 of the posted tasks of MainThreadHandlers).
 */
public final class LatchedRunnable implements Runnable {
    public final Runnable runnable;
    public final int kind;
    public final CountDownLatch latch;

    public LatchedRunnable(Runnable runnable, int kind, CountDownLatch latch) {
        this.runnable = runnable;
        this.kind = kind;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        }
        finally {
            latch.countDown();
        }
    }
}

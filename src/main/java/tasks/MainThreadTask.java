package tasks;

import com.dorvano.network.socket.AbstractSocketController;

/**
 * Work posted to the main thread; kind 22 cancels a socket controller's connection timer.
 */
public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object target;

    public MainThreadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        AbstractSocketController.cancelTimer((AbstractSocketController) target);
    }
}

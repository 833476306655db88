package scheduling;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Posted with a delay by NetworkManager.reconnect: when it runs, it queues the socket reconnection
 * on the manager's executor, and a finalized manager fails the completion.
 */
public final class DelayedExecutorTask implements Runnable {
    public final Executor executor;
    public final int kind;
    public final Blocks.SimpleCompletion completion;

    public DelayedExecutorTask(Executor executor, int kind, Blocks.SimpleCompletion completion) {
        this.executor = executor;
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    public final void run() {
        executor.b(new CompletionBlock(completion, 18), new SimpleCompletionHandler(completion, 1));
    }
}

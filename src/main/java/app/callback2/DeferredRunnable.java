/*
 * Defers submitting an AssistanceCallback to an executor until this runnable itself is run,
 * holding the executor, key-value pair, id, persist task and completion block until then.
 */
package app.callback2;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceCallback;
import com.dorvano.core.managers.HookCompletionBlock;
import com.dorvano.data.KeyValuePair;
import com.syvonia.jfkit.utilities.Executor;

import app.auth.PersistTask;

public final class DeferredRunnable implements Runnable {
    public final int mode;

    public final Object target, data, extra, options;

    public final int id;


    @Override
    public final void run() {
        // Only the default branch exists and the sole constructor sets mode to 1, so run always
        // submits, passing null as submit's second argument.
        switch (this.mode) {
            default: {
                Executor c = (Executor) this.target;

                KeyValuePair d = (KeyValuePair) this.data;
                PersistTask e = (PersistTask) this.extra;
                HookCompletionBlock f = (HookCompletionBlock) this.options;

                c.submit(new AssistanceCallback(this.id, d, e, f), null);
                return;
            }
            // Mode 0 was Media3 media-source event code that the shrinker had merged into this
            // class.
        }
    }

    public DeferredRunnable(Executor c, KeyValuePair d, int b, PersistTask e, HookCompletionBlock f) {
        this.mode = 1;

        this.target = c;
        this.data = d;
        this.id = b;
        this.extra = e;
        this.options = f;
    }
}

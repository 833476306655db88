package app.callback2;

import android.util.Pair;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceCallback;
import com.dorvano.core.managers.HookCompletionBlock;
import com.dorvano.data.KeyValuePair;
import com.syvonia.jfkit.utilities.Executor;

import analytics.MessageStore;

import mediasource.RequestEntry;
import mediasource.RequestKey;
import mediasource.RequestOptions;

import app.auth.PersistTask;

/**
 * mode is fixed by the constructor used. 0 dispatches a request entry to the message store, and 1
 * submits an AssistanceCallback on an executor.
 */
public final class DeferredRunnable implements Runnable {
    public final int mode;

    public final Object target, data, extra, options;

    public final int id;

    public DeferredRunnable(MultiCallback c, Pair<Integer, RequestEntry> d, RequestKey e, RequestOptions f, int b) {
        this.mode = 0;

        this.target = c;
        this.data = d;
        this.extra = e;
        this.options = f;
        this.id = b;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MultiCallback c = (MultiCallback) this.target;

                Pair<Integer, RequestEntry> d = (Pair<Integer, RequestEntry>) this.data;
                RequestKey e = (RequestKey) this.extra;
                RequestOptions f = (RequestOptions) this.options;

                // The store is looked up through the callback when the task runs, not when it is
                // built.
                MessageStore store = ((MessageStore) c.target.store);
                store.dispatch((Integer) d.first, (RequestEntry) d.second, e, f, this.id);
                return;
            }

            default: {
                Executor c = (Executor) this.target;

                KeyValuePair d = (KeyValuePair) this.data;
                PersistTask e = (PersistTask) this.extra;
                HookCompletionBlock f = (HookCompletionBlock) this.options;

                c.submit(new AssistanceCallback(this.id, d, e, f), null);
                return;
            }
        }
    }

    /**
     * The argument order differs from the other constructor, while the same fields are assigned.
     */
    public DeferredRunnable(Executor c, KeyValuePair d, int b, PersistTask e, HookCompletionBlock f) {
        this.mode = 1;

        this.target = c;
        this.data = d;
        this.id = b;
        this.extra = e;
        this.options = f;
    }
}

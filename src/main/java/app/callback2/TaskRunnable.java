package app.callback2;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.deeplinks.OperationRunnable;

/**
 * mode is fixed by the constructor used: 1 fetches configuration.
 */
public final class TaskRunnable implements Runnable {
    public final int mode;

    public final Object target;

    public final boolean flag;

    public final Object data, extra;

    public TaskRunnable(CustomerActivity c, String d, boolean b, OperationRunnable e) {
        this.mode = 1;

        this.target = c;
        this.data = d;
        this.flag = b;
        this.extra = e;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                CustomerActivity c = (CustomerActivity) this.target;

                String d = (String) this.data;
                boolean b = this.flag;
                OperationRunnable e = (OperationRunnable) this.extra;
                c.fetchConfiguration(d, b, new DispatchBlock(2, e));
                return;
            }

            // Modes 0 and 2 were Media3 metrics and Crashlytics code that the shrinker had merged
            // into this class; those libraries run it themselves.
        }
    }
}

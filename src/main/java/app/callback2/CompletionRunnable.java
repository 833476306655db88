/*
 * Starts a customer network task for the key string and arms a one-second countdown timer
 * alongside it. run hands the stored block, log tag, retry flag and key to two CompanyInfoCallback
 * handlers. One is the success handler and carries the boolean-result runnable; the other is the
 * failure handler and carries the deep-link block. Both share the same timer, which is started
 * only after the task has been submitted.
 */
package app.callback2;

import android.os.CountDownTimer;

import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.client.layout.activities.CompanyInfoCallback;
import com.dorvano.client.layout.activities.TaggedBlock;
import com.dorvano.core.deeplinks.BooleanResultRunnable;
import com.dorvano.core.managers.CustomerCoreManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Timers;

import app.callbacks.LogTagSupplier;

import app.auth.CustomerNetworkManager;

public final class CompletionRunnable implements Runnable {
    public final int mode;

    /**
     * Stored as Object and cast back in run, so the constructor's parameter types are what keep
     * those casts valid.
     */
    public final Object target, data, key, callbackTarget, error;

    public final boolean retry;


    public CompletionRunnable(TaggedBlock c, LogTagSupplier d, boolean b, String e, DeepLinkBlock f, BooleanResultRunnable g) {
        this.mode = 1;

        this.target = c;
        this.data = d;
        this.retry = b;
        this.key = e;
        this.callbackTarget = f;
        this.error = g;
    }

    @Override
    public final void run() {
        // The constructor always sets mode to 1 and the switch has only a default branch, so every
        // call takes this path.
        switch (this.mode) {
            default: {
                TaggedBlock c = (TaggedBlock) this.target;

                LogTagSupplier d = (LogTagSupplier) this.data;
                String e = (String) this.key;
                DeepLinkBlock f = (DeepLinkBlock) this.callbackTarget;
                BooleanResultRunnable g = (BooleanResultRunnable) this.error;
                CountDownTimer timer = Timers.create(1000L, new CompositeCallback(c, d, this.retry, e, f));
                CustomerNetworkManager provider = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();

                CompanyInfoCallback successBlock = new CompanyInfoCallback(c, timer, d, this.retry, e, g, 0);
                CompanyInfoCallback failureBlock = new CompanyInfoCallback(c, timer, d, this.retry, e, f, 1);
                Blocks.Completion completion = new Blocks.Completion<>(successBlock, failureBlock);
                provider.runTask(completion, e, null);

                // The timer starts after runTask returns, so its 1000 millisecond count begins
                // once the task has been handed to the client.
                timer.start();
                return;
            }
            // Mode 0 was Media3 media-source event code that the shrinker had merged into this
            // class.
        }
    }
}

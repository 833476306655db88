/*
 * Posts an OperationRunnable, built from the hook and 3, to the main thread after a delay. The
 * delay is given in seconds and turned into milliseconds, so 5 becomes 5000.
 */
package com.dorvano.persistence;

import com.dorvano.core.deeplinks.OperationRunnable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import app.device.MainThreadHandlers;

public final class DelayedHookTask implements Blocks.Block
{
    public final Hook hook;
    public final long delaySeconds;

    public DelayedHookTask(Hook hook, long delaySeconds) {
        this.hook = hook;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final void b() {
        MainThreadHandlers.postDelayed(new OperationRunnable(hook, 3), delaySeconds * 1000L);
    }
}

/*
 * Block that acts on its hook by kind: kind 0 calls the hook with null, and every other kind reads
 * an AsynchronousBlockOperation from the hook's a() and passes it to AsynchronousBlockOperation.w.
 */
package com.dorvano.client.application;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class HookBlock implements Blocks.Block
{
    public final int kind;
    public final Hook hook;

    public HookBlock(Hook hook, int kind)
    {
        this.kind = kind;
        this.hook = hook;
    }

    @Override
    public void b()
    {
        switch (this.kind)
        {
            case 0:
                this.hook.b(null);
                return;
            case 1:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) this.hook.a());
                return;
            default:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) this.hook.a());
        }
    }
}

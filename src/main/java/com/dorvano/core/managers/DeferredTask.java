/*
 * Deferred step that, when run, passes the stored channel and completion to a DataCompletionBlock
 * on the stored executor, with a SimpleCompletionHandler on the same completion as the second
 * block.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class DeferredTask implements Blocks.Block
{
    public final Executor executor;

    public final ChatChannel user;
    public final Blocks.SimpleCompletion completion;
    public final int mode;

    /**
     * Only stores the four values; nothing is submitted until b is called.
     */
    public DeferredTask(int mode, ChatChannel user, Blocks.SimpleCompletion completion, Executor executor)
    {
        this.mode = mode;
        this.executor = executor;
        this.user = user;
        this.completion = completion;
    }

    @Override
    public void b()
    {
        // The mode only picks the DataCompletionBlock variant: 0 maps to variant 1, and every
        // other value maps to variant 0. The handler is built the same way in both branches.
        switch (mode)
        {
            default: {
                Blocks.SimpleCompletion completion = this.completion;
                ChatChannel user = this.user;

                DataCompletionBlock next = new DataCompletionBlock(user, completion, 0);
                SimpleCompletionHandler retn = new SimpleCompletionHandler(completion, 1);
                executor.b(next, retn);
                break;
            }
            case 0: {
                Blocks.SimpleCompletion completion = this.completion;
                ChatChannel user = this.user;

                DataCompletionBlock next = new DataCompletionBlock(user, completion, 1);
                SimpleCompletionHandler retn = new SimpleCompletionHandler(completion, 1);
                executor.b(next, retn);
                break;
            }
        }
    }
}

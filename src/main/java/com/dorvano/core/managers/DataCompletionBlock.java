/*
 * Applies a channel change to an ExpertCoreManager when run by an executor. Kind 0 hands the
 * channel and the completion to ExpertCoreManager.removeChannel, while any other kind updates the
 * channel and then calls b(false) on the completion.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

@SuppressWarnings("ClassCanBeRecord")
public final class DataCompletionBlock implements Executor.ExecutorBlock {

    public final int kind;
    public final ChatChannel channel;
    public final Blocks.SimpleCompletion completion;

    @Override
    public final void a_4(Object object) {
        switch (kind) {
            case 0:
                // Kind 0 breaks out of the switch so that the removal call after it runs.
                break;
            default:
                ((ExpertCoreManager) object).updateChannel(channel);
                this.completion.b(false);
                return;
        }
        ExpertCoreManager.removeChannel(channel, completion, (ExpertCoreManager) object);
    }

    public DataCompletionBlock(ChatChannel channel, Blocks.SimpleCompletion completion, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.completion = completion;
    }

}

/*
 * Failure callback for ChannelInfoFragment operations that ignores the Throwable and posts an
 * AdminActionFailureRunnable to the UI thread, choosing the runnable's kind from the type given at
 * construction.
 */
package com.dorvano.client.layout.fragments.expert;

import com.syvonia.jfkit.data.Blocks;

public final class ChannelInfoFailureBlock implements Blocks.FailureBlock
{
    public final int type;
    public final ChannelInfoFragment owner;

    public ChannelInfoFailureBlock(ChannelInfoFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void i(Throwable throwable) {
        // Type 0 maps to runnable kind 1, and every other type maps to kind 0, so the type is
        // swapped rather than passed through.
        switch (type) {
            case 0: {
                owner.runOnUiThread(new AdminActionFailureRunnable(owner, 1));
                break;
            }
            default: {
                owner.runOnUiThread(new AdminActionFailureRunnable(owner, 0));
                break;
            }
        }
    }
}

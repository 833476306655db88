/*
 * Sets the picture fragment's pending-layout flag. Kind 0 clears it and kind 1 sets it directly,
 * while kind 2 queues a kind-0 block and any other kind queues a kind-1 block through
 * OperationQueue.j().e instead of acting at once.
 */
package com.dorvano.client.layout.fragments.expert;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class ToggleBlock implements Blocks.Block {

    public final int kind;
    public final ExpertChatPictureFragment owner;

    public ToggleBlock(final ExpertChatPictureFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                this.owner.setLayoutPending(false);
            }
            break;

            case 1: {
                this.owner.setLayoutPending(true);
            }
            break;

            case 2: {
                final ToggleBlock r = new ToggleBlock(this.owner, 0);
                OperationQueue.j().e(r);
            }
            break;

            // Negative kinds and kinds above 2 land here, so they defer setting the flag rather
            // than clearing it.
            default: {
                final ToggleBlock r = new ToggleBlock(this.owner, 1);
                OperationQueue.j().e(r);
            }
            break;
        }
    }
}

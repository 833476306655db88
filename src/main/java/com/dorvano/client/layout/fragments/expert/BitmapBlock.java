/*
 * Applies a picture to an ExpertChatPictureFragment as a deferred block. Kind 0 shows bitmaps[0]
 * at once, and any other kind hands a kind-0 copy with the same owner and array to
 * OperationQueue.j().e instead of acting.
 */
package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class BitmapBlock implements Blocks.Block {

    public final int kind;
    public final ExpertChatPictureFragment owner;
    public final Bitmap[] bitmaps;

    public BitmapBlock(final ExpertChatPictureFragment owner, final Bitmap[] bitmaps, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                final ExpertChatPictureFragment owner = this.owner;
                // A null first bitmap keeps the error visible and a non-null one hides it; the
                // same value then goes to setPicture, so the error state and the picture always
                // agree.
                owner.setErrorHidden(this.bitmaps[0] != null);
                owner.setPicture(this.bitmaps[0]);
            }
            break;

            default: {
                // Only kind changes in the copy, so the queued block shows exactly the bitmaps
                // this one holds.
                final BitmapBlock r = new BitmapBlock(this.owner, this.bitmaps, 0);
                OperationQueue.j().e(r);
            }
            break;
        }
    }
}

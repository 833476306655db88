/*
 * Runs one of three deferred actions chosen by kind. Kind 0 tells a ContentListener a message was
 * updated and kind 1 that it was removed. Any other kind has BaseChatRoomFragment load a rotated
 * bitmap from file into the data array.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.io.File;

import app.callbacks.LogTagSupplier;

public final class DeferredActionBlock implements Blocks.Block {
    public final int kind;
    public final Cloneable data;
    public final Object target;
    public final Object file;

    /**
     * Arguments arrive as kind, data, file, target; the casts in b() need their types to fit the
     * kind.
     */
    public DeferredActionBlock(int value, Cloneable c, Object f, Object t) {
        data = c;
        target = t;
        kind = value;
        file = f;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0:
                ((ContentListener) target).onRecordUpdated((ChatRoomMessage) data);
                break;
            case 1:
                ((ContentListener) target).onRecordRemoved((ChatRoomMessage) data);
                break;
            default:
                BaseChatRoomFragment.loadRotatedBitmap((File) file, (LogTagSupplier) target, (Bitmap[]) data);
                break;
        }
    }
}

/*
 * Adapts the success and failure callbacks of a send request to one optional SimpleCompletion.
 * Success casts the result to ChatRoomMessage, discards it and calls b(false); failure calls d
 * with the error and false; a null completion makes both do nothing.
 */
package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

public final class CompletionAdapter implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final Blocks.SimpleCompletion completion;

    public CompletionAdapter(Blocks.SimpleCompletion completion) {
        this.completion = completion;
    }

    @Override
    public final void a_4(Object result) {
        ChatRoomMessage message = (ChatRoomMessage) result;
        Blocks.SimpleCompletion completion = this.completion;
        if (completion != null) {
            completion.b(false);
        }
    }

    @Override
    public final void i(Throwable error) {
        Blocks.SimpleCompletion completion = this.completion;
        if (completion != null) {
            completion.d(error, false);
        }
    }
}

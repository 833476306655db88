/*
 * Watches the message field and, once the text holds a line break, passes the whole text as a kind
 * 0 ChatBlock to OperationQueue.j().e. That block clears the field and sends the text.
 */
package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvonia.jfkit.core.operations.OperationQueue;

public final class ChatInputWatcher implements TextWatcher {
    final ExpertChatChannelFragment fragment;

    public ChatInputWatcher(ExpertChatChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String input = editable.toString();
        // The check runs on the whole text after each edit, so a line break typed or pasted
        // anywhere triggers sending.
        if (input.contains("\n")) {
            OperationQueue.j().e(new ChatBlock(this, 0, input));
        }
    }
}

/*
 * Block that sends the text typed in an EditText through the HUD fragment's callbacks.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import app.dispatch.HashUtils;

import android.text.TextUtils;
import android.widget.EditText;

import com.syvonia.jfkit.data.Blocks;

public final class EditTextSubmitBlock
    implements Blocks.Block
{
    // Members [private]
    public final AssistanceHudFragment fragment;
    public final EditText editText;
    // End members [private]

    // Initialization
    public EditTextSubmitBlock(AssistanceHudFragment fragment, EditText editText) {
        super();
        this.fragment = fragment;
        this.editText = editText;
    }
    // End initialization

    @Override
    public void b()
    {
        final String message = HashUtils.getText(editText);
        // Null or empty text is never sent, and when the fragment has no callbacks the text is
        // dropped without error.
        if (!TextUtils.isEmpty(message)) {
            final FragmentCallbacks callbacks = fragment.getCallbacks();
            if (callbacks != null)
                callbacks.sendText(message);
        }
    }
}

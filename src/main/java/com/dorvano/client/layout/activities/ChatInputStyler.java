/*
 * Applies one of two fixed configurations, chosen by caseId, to an EditText: a chat message field,
 * or a centred single-line password field.
 */
package com.dorvano.client.layout.activities;

import android.widget.EditText;

import com.dorvano.client.glasses.R;
import app.dialogs.TextConfigurer;

public final class ChatInputStyler implements TextConfigurer {
    // Selects which of the bundled input styles this instance applies.
    public final int caseId;

    public ChatInputStyler(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final void configure(EditText editText) {
        switch (this.caseId) {
            case 0: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                editText.setHint(R.string.chat_message_placeholder);
                // InputType 1 is TYPE_CLASS_TEXT, plain text.
                editText.setInputType(1);
                return;
            }
            default: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                editText.setGravity(1);
                // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD (1 + 128), so
                // input is masked; gravity 1 is Gravity.CENTER_HORIZONTAL.
                editText.setInputType(129);
                editText.setLines(1);
                return;
            }
        }
    }
}

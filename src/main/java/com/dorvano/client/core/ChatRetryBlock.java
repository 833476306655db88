/*
 * Drives the retry path after a chat message fails to send. Kind 0 shows an error dialog with
 * Cancel and, only when the text is non-null, a Retry action. Retry holds a kind 1 block for the
 * same handler and text. Kind 1 simply hands the text back to the handler's displayText, so the
 * message is built and sent again from scratch.
 */
package com.dorvano.client.core;

import android.content.Context;

import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

public final class ChatRetryBlock implements Blocks.Block {
    public final int kind;
    public final ExpertIncomingChatMessageHandler handler;
    public final String text;

    public ChatRetryBlock(ExpertIncomingChatMessageHandler handler, String text, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.text = text;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                Context context = BaseApplication.getAppContext();
                LabeledBlock cancelAction = new LabeledBlock(context.getString(R.string.general_cancel), null);
                String text = this.text;
                LabeledBlock retryAction = text != null
                        ? new LabeledBlock(context.getString(R.string.general_retry), new ChatRetryBlock(this.handler, text, 1))
                        : null;
                // The body is the operator_assistance_send_chat_message_failure resource used as a
                // format string, with the failed text as its only argument.
                DialogManager.showDialog(context.getString(R.string.general_error),
                        String.format(context.getString(R.string.operator_assistance_send_chat_message_failure), text),
                        retryAction, cancelAction, null, 0);
                return;
            }
            default:
                this.handler.displayText(this.text);
                return;
        }
    }
}

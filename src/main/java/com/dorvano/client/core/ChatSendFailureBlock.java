/*
 * Failure callback for an expert chat send: it logs the message text under the handler's log tag
 * and ignores the Throwable. It then submits a kind 0 ChatRetryBlock through OperationQueue.j(),
 * so the error dialog and its retry option are built on that queue rather than inside this
 * callback.
 */
package com.dorvano.client.core;

import app.callbacks.AppLog;

import com.dorvano.data.AgreementData;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class ChatSendFailureBlock implements Blocks.FailureBlock {
    public final ExpertIncomingChatMessageHandler handler;
    public final AgreementData message;

    public ChatSendFailureBlock(ExpertIncomingChatMessageHandler handler, AgreementData message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void i(Throwable error) {
        String text = this.message.getText();
        String logMessage = "Failed to send message. [text = '" + text + "']";
        ExpertIncomingChatMessageHandler handler = this.handler;
        AppLog.errorTagged(handler, logMessage);
        OperationQueue.j().e(new ChatRetryBlock(handler, text, 0));
    }
}

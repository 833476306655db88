/*
 * Function applied to a chat room message to set a new status on it. When the message already has
 * that status, it changes nothing and returns false. Otherwise it stores the status, logs the
 * message id with the status text, and returns true.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;
import com.dorvano.data.AgreementData;
import com.dorvano.data.MessageState2;
import java.util.function.Function;

import java.util.Locale;

public final class MessageStatusUpdater implements Function
{
    public final ExpertChatRoomFragment owner;
    public final MessageState2 status;
    public final String messageId;

    public MessageStatusUpdater(ExpertChatRoomFragment owner, MessageState2 status, String messageId)
    {
        this.owner = owner;
        this.status = status;
        this.messageId = messageId;
    }

    @Override
    public final Object apply(Object object) {
        AgreementData message = (AgreementData) object;
        // The comparison uses ==, so the no-change case relies on an equal state being the same
        // instance.
        if (message.getPriority() == status) {
            return false;
        }
        MessageState2 status_2 = status;
        message.setPriority(status_2);
        String messageId = this.messageId;
        String string = status_2.status;
        // Locale.US keeps the log format independent of the device locale.
        AppLog.infoTagged(owner, String.format(Locale.US, "Chat room message status updated. [messageID = '%s'; status = '%s']", messageId, string));
        return true;
    }
}

/*
 * Marks a synced chat message as no longer edited, in two steps that run as one chain. Step 0
 * clears the edited flag on the message's parent AgreementData and saves it through
 * updateMessageAsync, passing a step-1 task as the callback. Step 1 logs the sync and reports true
 * to the completion.
 */
package com.dorvano.persistence;

import app.callbacks.AppLog;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class ChatMessageSyncTask implements Blocks.Block
{
    public final int step;
    public final ChatRoomMessage message;
    public final String identifier;
    public final OperationFinisher completion;

    /**
     * The argument order picks the step: (message, identifier, completion) builds step 0, while
     * (identifier, message, completion) builds step 1.
     */
    public ChatMessageSyncTask(ChatRoomMessage message, String identifier, OperationFinisher completion) {
        this.step = 0;
        this.message = message;
        this.identifier = identifier;
        this.completion = completion;
    }

    public ChatMessageSyncTask(String identifier, ChatRoomMessage message, OperationFinisher completion) {
        this.step = 1;
        this.identifier = identifier;
        this.message = message;
        this.completion = completion;
    }

    @Override
    public final void b() {
        switch (step) {
            case 0:
                ChatRoomMessage oldChatMessage = message;

                // Mark Synced.
                AgreementData agreementData = oldChatMessage.getParentMessage();
                agreementData.setEdited(false);
                Blocks.Block onFinished = new ChatMessageSyncTask(identifier, oldChatMessage, completion);
                ChatRoomsStore.updateMessageAsync(agreementData, onFinished);
                break;
            // Step 1 is reached once the update has finished; here the identifier field serves as
            // the log tag.
            default:
                Locale locale = Locale.US;

                String messageId = message.getMessageId();

                String message1 = "Chat message state synced. [identifier = '" + messageId + "']";
                AppLog.info(identifier, message1);

                completion.e(true);
        }
    }
}

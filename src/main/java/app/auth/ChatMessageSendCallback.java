/*
 * Reports the result of sending one chat channel message to a room. On failure it logs an error
 * naming the room and the message identifier, then hands the throwable to the caller's completion.
 * On success it logs the old and new identifiers and passes on a copy of the message that carries
 * the server's identifier and SERVER state. Mode changes only the failure log wording: 0 says
 * text, and anything else says image.
 */
package app.auth;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageState;
import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class ChatMessageSendCallback implements Blocks.FailureBlock, Blocks.SuccessBlock {
    public final LogTagSupplier logTag;
    /**
     * Read only by the failure path; the success path logs the same text-message wording whatever
     * the mode.
     */
    public final int mode;
    public final String roomId;
    public final ChatMessage message;
    public final Blocks.Completion completion;

    public ChatMessageSendCallback(LogTagSupplier logTag, String roomId, ChatMessage message, Blocks.Completion completion, int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.roomId = roomId;
        this.message = message;
        this.completion = completion;
    }

    @Override  // com.syvonia.jfkit.data.Blocks$FailureBlock
    public final void i(Throwable error) {
        switch(this.mode) {
            case 0: {
                Locale locale = Locale.US;
                String identifier = this.message.getIdentifier();
                String message = "Failed to send chat channel text message. [roomID = \'" + this.roomId + "\'; identifier = \'" + identifier + "\']";
                AppLog.errorTagged(this.logTag, message);
                // The original throwable is forwarded unchanged, together with false, to the
                // completion's b.
                this.completion.b(error, false);
                return;
            }
            default: {
                Locale locale = Locale.US;
                String identifier1 = this.message.getIdentifier();
                String message1 = "Failed to send chat channel image message. [roomID = \'" + this.roomId + "\'; identifier = \'" + identifier1 + "\']";
                AppLog.errorTagged(this.logTag, message1);
                this.completion.b(error, false);
            }
        }
    }

    @Override  // com.syvonia.jfkit.data.Blocks$SuccessBlock
    public void a_4(Object result) {
        // The success result must be a String, which is used as the server-assigned identifier;
        // any other type throws ClassCastException.
        String newIdentifier = (String)result;
        Locale locale = Locale.US;
        String identifier = this.message.getIdentifier();
        String message = "Chat channel text message sent. [roomID = \'" + this.roomId + "\'; newIdentifier = '" + newIdentifier + "\'; oldIdentifier = '" + identifier + "\']";
        AppLog.infoTagged(this.logTag, message);
        // The new identifier and state are set on the object returned by copy(), not on the stored
        // message. The stored message keeps the old identifier, which is the one shown in the log
        // above.
        ChatMessage chatMessage = this.message.copy();
        chatMessage.setIdentifier(newIdentifier);
        chatMessage.setState(MessageState.SERVER);
        this.completion.c(chatMessage);
    }
}

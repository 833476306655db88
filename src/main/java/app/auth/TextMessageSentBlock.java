/*
 * Success callback for a sent chat text message. It reads the server reply as a LocalizedEntry and
 * logs the new id next to the old local identifier. It then marks the local message's parent as
 * SERVER with that id and passes it to the caller's completion. Kind 0 and the default branch also
 * store the server's translation; kind 1, logged as a workflow execution message, skips it.
 */
package app.auth;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LocalizedEntry;
import com.dorvano.data.MessageState2;
import com.syvonia.jfkit.data.Blocks;

public final class TextMessageSentBlock implements Blocks.SuccessBlock {
    public final int kind;
    public final LogTagSupplier logTagSupplier;
    public final String companyCode;
    public final String oldIdentifier;
    public final ChatRoomMessage message;
    public final Blocks.Completion completion;

    public TextMessageSentBlock(LogTagSupplier logTagSupplier, String str, String str2, ChatRoomMessage chatRoomMessage, Blocks.Completion completion, int i) {
        this.kind = i;
        this.logTagSupplier = logTagSupplier;
        this.companyCode = str;
        this.oldIdentifier = str2;
        this.message = chatRoomMessage;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object arg) {
        switch (this.kind) {
            case 0:
                LocalizedEntry localizedEntry = (LocalizedEntry) arg;
                // The entry's first value is the server-assigned message id.
                String identifier = localizedEntry.getFirstValue();
                String str = "Chat room text message sent. [companyCode = '" + this.companyCode + "'; newIdentifier = '" + identifier + "'; oldIdentifier = '" + this.oldIdentifier + "']";
                AppLog.infoTagged(this.logTagSupplier, str);
                ChatRoomMessage chatRoomMessage = this.message;
                // The parent message is updated in place and is the object handed on, so no new
                // message is created.
                AgreementData parent = chatRoomMessage.getParentMessage();
                parent.setPriority(MessageState2.SERVER);
                // The translation the server made (from, text, to) replaces the local one.
                parent.setTranslationTo(localizedEntry.getSecondLocale());
                parent.setTranslationFrom(localizedEntry.getFirstLocale());
                parent.setTranslatedText(localizedEntry.getSecondValue());
                parent.setMessageId(identifier);
                completion.c(parent);
                break;
            // Kind 1 sets only state and id and leaves any translation on the message untouched.
            case 1:
                LocalizedEntry localizedEntry2 = (LocalizedEntry) arg;
                String identifier2 = localizedEntry2.getFirstValue();
                String str2 = "Chat room workflow execution message sent. [companyCode = '" + this.companyCode + "'; newIdentifier = '" + identifier2 + "'; oldIdentifier = '" + this.oldIdentifier + "']";
                AppLog.infoTagged(this.logTagSupplier, str2);
                AgreementData parentMessage = this.message.getParentMessage();
                parentMessage.setPriority(MessageState2.SERVER);
                parentMessage.setMessageId(identifier2);
                completion.c(parentMessage);
                break;
            // Matches kind 0, so the expert path in CompanyCodeBlock (kind 2) behaves like its
            // customer path (kind 0).
            default:
                LocalizedEntry localizedEntry3 = (LocalizedEntry) arg;
                String identifier3 = localizedEntry3.getFirstValue();
                String str3 = "Chat room text message sent. [companyCode = '" + this.companyCode + "'; newIdentifier = '" + identifier3 + "'; oldIdentifier = '" + this.oldIdentifier + "']";
                AppLog.infoTagged(this.logTagSupplier, str3);
                ChatRoomMessage chatRoomMessage2 = this.message;
                AgreementData parent2 = chatRoomMessage2.getParentMessage();
                parent2.setPriority(MessageState2.SERVER);
                parent2.setTranslationTo(localizedEntry3.getSecondLocale());
                parent2.setTranslationFrom(localizedEntry3.getFirstLocale());
                parent2.setTranslatedText(localizedEntry3.getSecondValue());
                parent2.setMessageId(identifier3);
                completion.c(parent2);
                break;
        }
    }
}

/*
 * Success callback for an image message upload. It logs the server's new message id next to the
 * local old identifier, then builds or reuses the sent message. It marks that message as SERVER
 * with the new id and passes it to the caller's completion. Both kind branches run identical
 * steps; ImageUploadBlock creates it with kind 0.
 */
package app.auth;

import android.graphics.Bitmap;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.MessageState2;
import com.syvonia.jfkit.data.Blocks;

import java.util.Date;

public final class ImageMessageSentBlock implements Blocks.SuccessBlock {
    public final LogTagSupplier logTagSupplier;
    public final String companyCode;
    public final Blocks.Completion completion;
    /**
     * Date stamped on a newly built image message.
     */
    public final Date date;
    public final String oldIdentifier;
    /**
     * Used as the sender of a newly built image message.
     */
    public final String text;
    public final ChatRoomMessage message;
    public final int kind;

    public ImageMessageSentBlock(LogTagSupplier logTagSupplier, String str, String str2, ChatRoomMessage chatRoomMessage, Date date, String str3, Blocks.Completion completion, int i) {
        this.kind = i;
        this.logTagSupplier = logTagSupplier;
        this.companyCode = str;
        this.oldIdentifier = str2;
        this.message = chatRoomMessage;
        this.date = date;
        this.text = str3;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object arg) {
        switch (this.kind) {
            case 0:
                ChatSendImageResult chatSendImageResult = (ChatSendImageResult) arg;
                String messageId = chatSendImageResult.getMessageId();
                String str = "Chat room image message sent. [companyCode = '" + this.companyCode + "'; newIdentifier = '" + messageId + "'; oldIdentifier = '" + this.oldIdentifier + "']";
                AppLog.infoTagged(this.logTagSupplier, str);
                Bitmap image = chatSendImageResult.getImage();
                ChatRoomMessage chatRoomMessage = this.message;
                AgreementData sentMessage;
                // With no image in the result, the local message's parent is reused as is. With an
                // image, a new image message is built and copies the date, kind, edited flag,
                // recipient, sender info and subject; the sender comes from text.
                if (image == null) {
                    sentMessage = chatRoomMessage.getParentMessage();
                } else {
                    sentMessage = AgreementData.imageMessage(image);
                    sentMessage.setDate(this.date);
                    sentMessage.setKind(chatRoomMessage.getKind());
                    sentMessage.setEdited(chatRoomMessage.isEdited());
                    sentMessage.setSender(this.text);
                    sentMessage.setRecipient(chatRoomMessage.getRecipient());
                    sentMessage.setSenderInfo(chatRoomMessage.getSenderInfo());
                    sentMessage.setSubject(chatRoomMessage.getSubject());
                }
                // Either way the message gets SERVER state and the server-assigned id before the
                // completion receives it.
                sentMessage.setPriority(MessageState2.SERVER);
                sentMessage.setMessageId(messageId);
                completion.c(sentMessage);
                break;
            // Repeats the kind 0 branch step for step.
            default:
                ChatSendImageResult chatSendImageResult2 = (ChatSendImageResult) arg;
                String messageId2 = chatSendImageResult2.getMessageId();
                String str2 = "Chat room image message sent. [companyCode = '" + this.companyCode + "'; newIdentifier = '" + messageId2 + "'; oldIdentifier = '" + this.oldIdentifier + "']";
                AppLog.infoTagged(this.logTagSupplier, str2);
                Bitmap image2 = chatSendImageResult2.getImage();
                ChatRoomMessage chatRoomMessage2 = this.message;
                AgreementData sentMessage2;
                if (image2 == null) {
                    sentMessage2 = chatRoomMessage2.getParentMessage();
                } else {
                    sentMessage2 = AgreementData.imageMessage(image2);
                    sentMessage2.setDate(this.date);
                    sentMessage2.setKind(chatRoomMessage2.getKind());
                    sentMessage2.setEdited(chatRoomMessage2.isEdited());
                    sentMessage2.setSender(this.text);
                    sentMessage2.setRecipient(chatRoomMessage2.getRecipient());
                    sentMessage2.setSenderInfo(chatRoomMessage2.getSenderInfo());
                    sentMessage2.setSubject(chatRoomMessage2.getSubject());
                }
                sentMessage2.setPriority(MessageState2.SERVER);
                sentMessage2.setMessageId(messageId2);
                completion.c(sentMessage2);
                break;
        }
    }
}

/*
 * Completes a chat room image send. It takes the server message id from the ChatSendImageResult,
 * logs it beside the old identifier, and builds the AgreementData to hand back. If the result
 * carries a bitmap, a new image message is built from it. That message takes the stored date and
 * sender code, plus the original message's kind, edited flag, recipient, sender info and subject.
 * With no bitmap, the original message's parent is reused instead. In both cases the outgoing
 * object gets SERVER priority and the new id before it goes to the completion's c.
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
import java.util.Locale;

/**
 * The chat image success path: the sent image message takes the server's id.
 */
public final class ImageMessageSendCallback implements Blocks.SuccessBlock {
    /**
     * Held as Object and cast back in a_4 to the types the constructor accepts.
     */
    public final Object logTag;
    public final Object customerCode;
    public final Object identifier;
    public final Object message;
    public final Object sentAt;
    public final Object stickyCode;
    public final Object completion;

    public ImageMessageSendCallback(LogTagSupplier logTag, String customerCode, String identifier, AgreementData message, Date sentAt, String stickyCode, Blocks.Completion completion) {
        this.logTag = logTag;
        this.customerCode = customerCode;
        this.identifier = identifier;
        this.message = message;
        this.sentAt = sentAt;
        this.stickyCode = stickyCode;
        this.completion = completion;
    }

    @Override  // com.syvonia.jfkit.data.Blocks$SuccessBlock
    public void a_4(Object result) {
        LogTagSupplier logTag = (LogTagSupplier)this.logTag;
        String customerCode = (String)this.customerCode;
        String identifier = (String)this.identifier;
        // The stored message is an AgreementData, used here through its ChatRoomMessage type.
        ChatRoomMessage chatRoomMessage = (AgreementData)this.message;
        Date sentAt = (Date)this.sentAt;
        String stickyCode = (String)this.stickyCode;
        Blocks.Completion completion2 = (Blocks.Completion)this.completion;
        // The result must be a ChatSendImageResult; anything else throws ClassCastException.
        ChatSendImageResult chatSendImageResult = (ChatSendImageResult)result;
        String newId = chatSendImageResult.getMessageId();
        Locale locale = Locale.US;
        StringBuilder sb = new StringBuilder("Chat room image message sent. [customerCode = \'");
        String message = "\'; newIdentifier = '" + newId + "\'; oldIdentifier = '" + identifier + "\']";
        // For example, customerCode "c1", new id "n2" and old identifier "o3" log "Chat room image
        // message sent. [customerCode = 'c1'; newIdentifier = 'n2'; oldIdentifier = 'o3']".
        AppLog.infoTagged(logTag, sb + customerCode + message);
        Bitmap bitmap = chatSendImageResult.getImage();
        AgreementData agreementData;
        if (bitmap == null) {
            agreementData = chatRoomMessage.getParentMessage();
        } else {
            agreementData = AgreementData.imageMessage(bitmap);
            agreementData.setDate(sentAt);
            agreementData.setKind(chatRoomMessage.getKind());
            agreementData.setEdited(chatRoomMessage.isEdited());
            // The sender comes from the stored stickyCode, not from the original message; the
            // other copied fields do come from the original.
            agreementData.setSender(stickyCode);
            agreementData.setRecipient(chatRoomMessage.getRecipient());
            agreementData.setSenderInfo(chatRoomMessage.getSenderInfo());
            agreementData.setSubject(chatRoomMessage.getSubject());
        }
        agreementData.setPriority(MessageState2.SERVER);
        agreementData.setMessageId(newId);
        completion2.c(agreementData);
    }
}

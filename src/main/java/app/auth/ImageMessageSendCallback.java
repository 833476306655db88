package app.auth;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.MessageState2;
import com.syvonia.jfkit.data.Blocks;

import f0.i0;
import f0.j0_2;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * One class serves two unrelated jobs through Object fields. The first constructor feeds the chat
 * image success path, and the second feeds image analysis in o.
 */
public final class ImageMessageSendCallback implements Blocks.SuccessBlock, s1.g_2 {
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

    public ImageMessageSendCallback(j0_2 imageAnalysis, Executor executor, f0.t0_2 firstImage, Matrix matrix, f0.t0_2 secondImage, Rect rect, BarcodeScannerCallback barcodeScannerCallback) {
        this.logTag = imageAnalysis;
        this.customerCode = executor;
        this.identifier = firstImage;
        // Fields are reused under unrelated names: matrix goes in stickyCode, secondImage in
        // message, rect in sentAt, and the callback in completion. o reads them back from the same
        // fields, so both places must change together.
        this.stickyCode = matrix;
        this.message = secondImage;
        this.sentAt = rect;
        this.completion = barcodeScannerCallback;
    }

    @Override  // com.syvonia.jfkit.data.Blocks$SuccessBlock
    public void a_4(Object result) {
        LogTagSupplier logTag = (LogTagSupplier)this.logTag;
        String customerCode = (String)this.customerCode;
        String identifier = (String)this.identifier;
        ChatRoomMessage chatRoomMessage = (AgreementData)this.message;
        Date sentAt = (Date)this.sentAt;
        String stickyCode = (String)this.stickyCode;
        Blocks.Completion completion2 = (Blocks.Completion)this.completion;
        ChatSendImageResult chatSendImageResult = (ChatSendImageResult)result;
        // The server's message id replaces the local identifier. The old one is kept only in the
        // log line.
        String newId = chatSendImageResult.getMessageId();
        Locale locale = Locale.US;
        StringBuilder sb = new StringBuilder("Chat room image message sent. [customerCode = \'");
        String message = "\'; newIdentifier = '" + newId + "\'; oldIdentifier = '" + identifier + "\']";
        AppLog.infoTagged(logTag, sb + customerCode + message);
        Bitmap bitmap = chatSendImageResult.getImage();
        AgreementData agreementData;
        // With no bitmap in the result, the original's parent message is reused. Otherwise a new
        // message is built from the bitmap, copying kind, edit flag, recipient, sender and
        // subject. Either way it ends in SERVER state with the new id.
        if (bitmap == null) {
            agreementData = chatRoomMessage.getParentMessage();
        } else {
            agreementData = AgreementData.fromBitmap(bitmap);
            agreementData.setSentAt(sentAt);
            agreementData.setKind(chatRoomMessage.getKind());
            agreementData.setEdited(chatRoomMessage.isEdited());
            agreementData.setStickyCode(stickyCode);
            agreementData.setRecipient(chatRoomMessage.getRecipient());
            agreementData.setSender(chatRoomMessage.getSenderInfo());
            agreementData.setSubject(chatRoomMessage.getSubject());
        }
        agreementData.setState(MessageState2.SERVER);
        agreementData.setMessageId(newId);
        completion2.c(agreementData);
    }

    @Override  // s1.g_2
    public Object o(androidx.concurrent.futures.b completer) {
        j0_2 imageAnalysis = (j0_2)this.logTag;
        Executor executor = (Executor)this.customerCode;
        f0.t0_2 firstImage = (f0.t0_2)this.identifier;
        Matrix matrix = (Matrix)this.stickyCode;
        f0.t0_2 secondImage = (f0.t0_2)this.message;
        Rect rect = (Rect)this.sentAt;
        f0.d0 analyzer = (f0.d0)this.completion;
        // The completer is handed to the queued task, so completion happens later on that
        // executor. The returned string is only a fixed label.
        executor.execute(new i0(imageAnalysis, firstImage, matrix, secondImage, rect, analyzer, completer));
        return "analyzeImage";
    }
}

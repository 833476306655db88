/*
 * DeferredTask is a single callback object that serves several unrelated roles, chosen by kind and
 * by the interface method the caller invokes. The five Object slots hold values captured at
 * construction, and their meaning depends on which branch reads them. For kinds 3, 5 and 6 and the
 * default, a_4 handles a success value: it logs entering a company queue, finishes an image or
 * text chat message with server data, or sends a chat channel message over the socket.
 * onFrameCaptured either uploads a captured picture (kind 1) or runs a barcode scan on the frame.
 * writeFields fills socket JSON from the slots and does not look at kind.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.auth.ChatMessageSendCallback;
import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.rtc.BarcodeScanner;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.dorvano.client.dependencies.webrtc.activities.CallbackHandler;
import com.dorvano.client.dependencies.webrtc.activities.DispatchBlock;
import com.dorvano.client.dependencies.webrtc.activities.DispatchBlock2;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.core.managers.CustomerFilter;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.LocalizedEntry;
import com.dorvano.data.MessageState;
import com.dorvano.data.MessageState2;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.network.socket.ChatMessageCallback;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Executor;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kind picks the branch in a_4 and onFrameCaptured. Any kind other than 3, 5 and 6 falls to the
 * default branch of a_4, and any kind other than 1 falls to the default branch of onFrameCaptured.
 */
public final class DeferredTask implements InputManager.FrameCaptureListener, Blocks.SuccessBlock, SocketMessageWriter, Executor.ExecutorBlock {
    public final int kind;
    /**
     * The slots are untyped, and each branch casts them to the types it expects. A task built for
     * one role but invoked through another fails with ClassCastException when it is called, not
     * when it is constructed.
     */
    public final Object owner;
    public final Object label;
    public final Object executor;
    public final Object session;
    public final Object completion;

    public DeferredTask(Object owner, Object label, Object executor, Object session, Object completion, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
        this.executor = executor;
        this.session = session;
        this.completion = completion;
    }

    /**
     * The type of obj also depends on kind. It is CompanyOperatorData for 3, ChatSendImageResult
     * for 5, LocalizedEntry for 6, and ExpertNetworkManager otherwise.
     */
    @Override
    public void a_4(Object obj) {
        switch (this.kind) {
            case 3:
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.owner;
                String queueLabel = (String) this.label;
                Executor executor = (Executor) this.executor;
                CustomerFilter customerFilter = (CustomerFilter) this.session;
                Blocks.Completion completion = (Blocks.Completion) this.completion;
                CompanyOperatorData queueEntry = (CompanyOperatorData) obj;
                Locale locale = Locale.US;
                AppLog.infoTagged(logTagSupplier, "Entered company queue. [" + queueLabel + "]");
                // Both blocks handed to executor.b wrap the same completion. The queue entry and
                // customer filter travel only inside the InvitationCallback, which is built with
                // kind 22.
                executor.b(new InvitationCallback(22, customerFilter, completion, queueEntry), new SpeechResponseBlock(1, completion));
                return;
            case 5:
                LogTagSupplier logTagSupplier2 = (LogTagSupplier) this.owner;
                String roomId = (String) this.label;
                ChatMessage chatMessage = (ChatMessage) this.executor;
                Image image = (Image) this.session;
                Blocks.Completion completion2 = (Blocks.Completion) this.completion;
                ChatSendImageResult chatSendImageResult = (ChatSendImageResult) obj;
                String newIdentifier = chatSendImageResult.getMessageId();
                Locale locale2 = Locale.US;
                String oldIdentifier = chatMessage.getIdentifier();
                AppLog.infoTagged(logTagSupplier2, "Chat channel image message sent. [roomID = '" + roomId + "'; newIdentifier = '" + newIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']");
                // The local chatMessage is not modified. Only the copy gets the server identifier
                // and MessageState.SERVER before it is passed to completion2.c.
                ChatMessage messageCopy = chatMessage.copy();
                messageCopy.setIdentifier(newIdentifier);
                messageCopy.setState(MessageState.SERVER);
                Bitmap bitmap = chatSendImageResult.getImage();
                // The image is replaced only when the server result carries a bitmap. The new
                // Image reuses image.b() from the local image and wraps the bitmap in a
                // NotificationDispatcher of kind 4. Otherwise the copy keeps whatever image copy()
                // gave it.
                if (bitmap != null) {
                    messageCopy.setImage(new Image(image.b(), new NotificationDispatcher(4, bitmap)));
                }
                completion2.c(messageCopy);
                return;
            case 6:
                LogTagSupplier logTagSupplier3 = (LogTagSupplier) this.owner;
                String customerCode = (String) this.label;
                String oldTextIdentifier = (String) this.executor;
                ChatRoomMessage chatRoomMessage = (AgreementData) this.session;
                Blocks.Completion completion3 = (Blocks.Completion) this.completion;
                // The reply of SocketEmitter.sendTextMessage: identifier, then the server's translation.
                LocalizedEntry textSendResult = (LocalizedEntry) obj;
                String newTextIdentifier = textSendResult.getFirstValue();
                Locale locale3 = Locale.US;
                AppLog.infoTagged(logTagSupplier3, "Chat room text message sent. [customerCode = '" + customerCode + "'; newIdentifier = '" + newTextIdentifier + "'; oldIdentifier = '" + oldTextIdentifier + "']");
                // The translation and identifier come from the server result, set on a copy of
                // the local message.
                AgreementData roomMessage = chatRoomMessage.getParentMessage();
                // The message that gets these fields is the one returned by getParentMessage. The
                // first locale becomes translation-from, the second value becomes the translated
                // text, and the second locale becomes translation-to.
                roomMessage.setState(MessageState2.SERVER);
                roomMessage.setTranslationFrom(textSendResult.getFirstLocale());
                roomMessage.setTranslatedText(textSendResult.getSecondValue());
                roomMessage.setTranslationTo(textSendResult.getSecondLocale());
                roomMessage.setMessageId(newTextIdentifier);
                completion3.c(roomMessage);
                return;
            default:
                // In the default role, owner is the channel id and label is the message body,
                // unlike the other branches where owner is the log tag.
                String channelId = (String) this.owner;
                String messageBody = (String) this.label;
                ChatMessage chatMessage2 = (ChatMessage) this.executor;
                LogTagSupplier logTagSupplier4 = (LogTagSupplier) this.session;
                Blocks.Completion completion4 = (Blocks.Completion) this.completion;
                // A fresh socket emitter is created from the network manager for each send.
                SocketEmitter socketEmitter = ((ExpertNetworkManager) obj).createSocketHandler();
                Date date = chatMessage2.getDate();
                ChatMessageSendCallback chatMessageSendCallback = new ChatMessageSendCallback(logTagSupplier4, channelId, chatMessage2, completion4, 2);
                ChatMessageSendCallback chatMessageSendCallback2 = new ChatMessageSendCallback(logTagSupplier4, channelId, chatMessage2, completion4, 0);
                // The two callbacks differ only in their last argument (2 and 0). They share the
                // log tag, channel, local message and outer completion, so whichever one runs can
                // report against the same message.
                Blocks.Completion completion5 = new Blocks.Completion(chatMessageSendCallback, chatMessageSendCallback2);
                SocketCommand socketCommand = SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE;
                // The request body comes from a ChatMessageCallback of kind 3 built from the
                // message date, channel and body. The reply is read as a String, and null is
                // passed as the fourth argument.
                socketEmitter.sendRequestWithOptions(socketCommand, new ChatMessageCallback(3, date, channelId, messageBody), String.class, null, completion5);
                return;
        }
    }

    /**
     * All five slots are read as strings whatever kind is. companyid uses put, which in Android's
     * org.json removes the key when the value is null. The other four use putOpt, which writes
     * nothing for a null value, so absent optional fields are simply left out of the JSON.
     */
    @Override // com.dorvano.network.socket.SocketMessageWriter
    public void writeFields(String event, JSONObject jSONObject) throws JSONException {
        String companyId = (String) this.owner;
        String externalId = (String) this.label;
        String groupId = (String) this.executor;
        String operatorEmail = (String) this.session;
        String qrCode = (String) this.completion;
        jSONObject.put("companyid", companyId);
        jSONObject.putOpt("external_id", externalId);
        jSONObject.putOpt("group_id", groupId);
        jSONObject.putOpt("operator_email", operatorEmail);
        jSONObject.putOpt("qrcode", qrCode);
    }

    // The video-encoder future that the shrinker had merged into this class is CameraX code, which
    // CameraX runs itself.

    @Override // com.dorvano.video.InputManager.FrameCaptureListener
    public void onFrameCaptured(int width, int height, ByteBuffer byteBuffer) {
        switch (this.kind) {
            case 1:
                AsynchronousBlockOperation[] operations = (AsynchronousBlockOperation[]) this.owner;
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.label;
                String pictureLabel = (String) this.executor;
                WebRtcActivity webRtcActivity = (WebRtcActivity) this.session;
                String[] results = (String[]) this.completion;
                // On a null buffer, only operations[0].f() runs and nothing is uploaded.
                if (byteBuffer == null) {
                    operations[0].f();
                    return;
                }
                // The array is sized by capacity, and the relative get reads from the current
                // position. This needs position 0 and limit equal to capacity, or get throws
                // BufferUnderflowException.
                byte[] pictureData = new byte[byteBuffer.capacity()];
                byteBuffer.get(pictureData);
                Locale locale = Locale.US;
                AppLog.debugTagged(logTagSupplier, "Uploading the taken picture. [" + pictureLabel + "]");
                // The upload is stamped with the current time. Its outcome goes to a
                // QueuePinFailureBlock of kind 0 that shares the results array, log tag, picture
                // label and operations array with this task.
                webRtcActivity.uploadImage(new DispatchBlock(2, pictureData), new Date(), null, 1, new Blocks.Completion((Blocks.CompletionBlock) new QueuePinFailureBlock(results, logTagSupplier, pictureLabel, operations, 0)));
                return;
            default:
                AssistanceActivity assistanceActivity = (AssistanceActivity) this.owner;
                BarcodeScanner barcodeScanner = (BarcodeScanner) this.label;
                CallbackHandler callbackHandler = (CallbackHandler) this.executor;
                DispatchBlock2 dispatchBlock2 = (DispatchBlock2) this.session;
                LogTagSupplier logTagSupplier2 = (LogTagSupplier) this.completion;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // 842094169 is ImageFormat.YV12 (ML Kit's own input logging is the library's).
                InputImage frameImage = InputImage.fromByteBuffer(byteBuffer, width, height, 0, InputImage.IMAGE_FORMAT_YV12);
                // The scan outcome goes to BarcodeScanCallbacks, built from the activity, callback
                // handler, dispatch block and log tag held in this task's slots.
                barcodeScanner.scan(frameImage, new BarcodeScanCallbacks(assistanceActivity, callbackHandler, dispatchBlock2, logTagSupplier2));
                return;
        }
    }
}

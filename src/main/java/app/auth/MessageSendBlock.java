/*
 * Packages one outgoing chat message and, when a_4 runs, sends it over HTTP or the socket and
 * routes the outcome to the stored completion. Each of the four constructors fixes kind and fills
 * the generic Object fields with different types, which a_4 casts back per branch, so a field's
 * meaning depends on which constructor built the block. Attachments and images are posted as
 * multipart forms with a JSON "msg" part. A workflow execution goes out as a JSON string on a
 * chat-room socket command, and plain text goes through the emitter's sendTextMessage. If building
 * the JSON fails, the message is not sent and a JSON_CONVERSION_ERROR is reported instead.
 */
package app.auth;

import app.dispatch.DeferredTask;

import android.graphics.Bitmap;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LocalizedEntry;
import com.dorvano.data.AgreementData;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.PayloadWriter;
import com.dorvano.network.socket.SocketCommand;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Executor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.IsoDateConverter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class MessageSendBlock implements Executor.ExecutorBlock {

    // Selects the message kind: 0 attachment, 1 workflow execution, 2 text, 3 image.
    public final int kind;

    /**
     * chatId and quoteId become the AuthInfo arguments for the HTTP kinds 0 and 3. Kind 1 uses
     * chatId as the message id, and kind 2 passes both to sendTextMessage.
     */
    public final String chatId;
    /**
     * The kinds disagree on these fields' types. For example, payload is a String for kinds 0 and
     * 2, a WorkflowExecution for 1 and a Bitmap for 3, and date is an Image for kind 3 but a Date
     * otherwise.
     */
    public final Object payload;
    public final Object date;
    public final String quoteId;
    public final Object extra;
    public final String companyCode;
    public final Object attachment;
    public final Blocks.Completion completion;

    /**
     * Kind 0: extra is the value written as "quoteid" in the JSON part, payload names the file
     * part, and attachment is the file to upload.
     */
    public MessageSendBlock(String chatId, String quoteId, String companyCode, File attachment, String payload, Date date, String extra, Blocks.Completion completion) {
        this.kind = 0;
        this.chatId = chatId;
        this.quoteId = quoteId;
        this.companyCode = companyCode;
        this.attachment = attachment;
        this.payload = payload;
        this.date = date;
        this.extra = extra;
        this.completion = completion;
    }

    /**
     * Kind 1: extra supplies the log tag, attachment is the ChatRoomMessage given to
     * TextMessageSentBlock, and companyCode becomes the sender passed to both handlers.
     */
    public MessageSendBlock(String chatId, WorkflowExecution payload, Date date, String quoteId, LogTagSupplier extra, String companyCode, ChatRoomMessage attachment, Blocks.Completion completion) {
        this.kind = 1;
        this.chatId = chatId;
        this.payload = payload;
        this.date = date;
        this.quoteId = quoteId;
        this.extra = extra;
        this.companyCode = companyCode;
        this.attachment = attachment;
        this.completion = completion;
    }

    /**
     * Kind 2: payload is the message text, and attachment carries AgreementData into the
     * DeferredTask.
     */
    public MessageSendBlock(String chatId, String quoteId, Date date, String companyCode, LogTagSupplier extra, String payload, AgreementData attachment, Blocks.Completion completion) {
        this.kind = 2;
        this.chatId = chatId;
        this.quoteId = quoteId;
        this.date = date;
        this.companyCode = companyCode;
        this.extra = extra;
        this.payload = payload;
        this.attachment = attachment;
        this.completion = completion;
    }

    /**
     * Kind 3: payload is the Bitmap, extra is the ChatMessage whose date and identifier are used,
     * attachment is the log tag, and date holds an Image.
     */
    public MessageSendBlock(String chatId, String quoteId, String companyCode, Bitmap payload, ChatMessage extra, LogTagSupplier attachment, Image date, Blocks.Completion completion) {
        this.kind = 3;
        this.chatId = chatId;
        this.quoteId = quoteId;
        this.companyCode = companyCode;
        this.payload = payload;
        this.extra = extra;
        this.attachment = attachment;
        this.date = date;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object object) {
        int value = this.kind;
        switch (value) {
            // Only kind 3 reaches default, because kind is final and the constructors set it only
            // to 0, 1, 2 or 3.
            default: {
                final Bitmap bitmap = (Bitmap) this.payload;
                final ChatMessage message = (ChatMessage) this.extra;
                final LogTagSupplier tag = (LogTagSupplier) this.attachment;
                final Image image = (Image) this.date;
                final ExpertNetworkManager manager = (ExpertNetworkManager) object;
                ExpertFrontEndController client = (ExpertFrontEndController) manager.getHttpClient();
                AuthInfo auth = new AuthInfo(this.chatId, this.quoteId);
                Date date1 = message.getDate();
                String format = this.companyCode;
                Blocks.Completion completion = this.completion;
                // DeferredTask and SendBlock both get the tag, the channel value and the
                // completion; SendBlock also gets the message identifier.
                Blocks.Completion callback = new Blocks.Completion<>(new DeferredTask(tag, format, message, image, completion, 5), new SendBlock(tag, format, message.getIdentifier(), completion, 4));
                JSONObject json;
                try {
                    json = new JSONObject();
                    // The companyCode field is written as "channelid", and the ChatMessage's own
                    // date, not this.date, becomes "date".
                    json.put("channelid", format);
                    json.put("date", IsoDateConverter.formatLocal(date1, true));
                } catch (JSONException e) {
                    AppLog.errorTagged("JSON", "Failed to prepare new JSON object.");
                    json = null;
                }
                // A JSON failure skips the upload. Unlike kind 0, the error is passed to the
                // combined callback rather than straight to completion.
                if (json == null) {
                    callback.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to convert image message to JSON object.", null), true);
                } else {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is encoded in memory as JPEG at quality 85 and sent as a part
                    // named "Photo" with the file name "Photo.jpg".
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                    byte[] bytes = stream.toByteArray();
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    builder.addFormDataPart("Photo", "Photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes));
                    builder.addFormDataPart("msg", json.toString());
                    // The reply goes through SpeechResponseBlock 12 and 13, both built around
                    // callback, so the DeferredTask/SendBlock pair sees the outcome.
                    client.post("channelchatphoto", auth.toHeaders(), builder.build(), new Blocks.Completion<>(new SpeechResponseBlock(12, callback), new SpeechResponseBlock(13, callback)));
                }
                break;
            }
            case 2: {
                final ExpertNetworkManager manager = (ExpertNetworkManager) object;
                SocketEmitter emitter = manager.createSocketHandler();

                Date date1 = (Date) this.date;
                LogTagSupplier strictCallback = (LogTagSupplier) this.extra;
                String format = (String) this.payload;
                AgreementData payload = (AgreementData) this.attachment;
                Blocks.Completion completion = this.completion;
                // Pairs the handlers as the image path does, with chatId and the text in place of
                // the channel and the message.
                Blocks.Completion callback = new Blocks.Completion<>(new DeferredTask(strictCallback, this.chatId, format, payload, completion, 6), new SendBlock(strictCallback, this.chatId, format, completion, 8));
                // The first argument is the fixed string "receiver", followed by chatId, quoteId,
                // the date and companyCode.
                emitter.sendTextMessage("receiver", this.chatId, this.quoteId, date1, this.companyCode, callback);
                break;
            }
            case 1: {
                final WorkflowExecution execution = (WorkflowExecution) this.payload;
                final Date date1 = (Date) this.date;
                final LogTagSupplier tag2 = (LogTagSupplier) this.extra;
                final ChatRoomMessage payload = (ChatRoomMessage) this.attachment;
                final CustomerNetworkManager manager = (CustomerNetworkManager) object;
                final SocketEmitter socket = manager.createSocketHandler();
                final String messageId = this.chatId;
                final String sender = this.companyCode;
                final Blocks.Completion completion = this.completion;

                // TextMessageSentBlock and SendBlock both get the tag, chatId as the message id
                // and companyCode as the sender; only TextMessageSentBlock gets the
                // ChatRoomMessage.
                final Blocks.Completion callback1 = new Blocks.Completion<>(new TextMessageSentBlock(tag2, messageId, sender, payload, completion, 1), new SendBlock(tag2, messageId, sender, completion, 3));
                String text;
                try {
                    JSONObject json = new JSONObject();
                    json.put("date", IsoDateConverter.formatLocal(date1, true));
                    json.put("quoteid", this.quoteId);
                    json.put("type", "WorkflowExec");
                    // execution.toJson() is nested as "workflow_execution". Any JSONException is
                    // reported through callback1, and the method returns without sending.
                    json.put("workflow_execution", execution.toJson());
                    text = json.toString();
                } catch (JSONException e) {
                    callback1.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare the JSON string.", e), true);
                    return;
                }
                // The JSON text goes into a PayloadWriter with the literal key "company_code",
                // chatId and 2, and the reply is decoded as LocalizedEntry.
                socket.sendRequestWithOptions(SocketCommand.CHAT_ROOM_SEND_MESSAGE, new PayloadWriter("company_code", messageId, text, 2), LocalizedEntry.class, null, callback1);
                break;
            }
            case 0: {
                final File file = (File) this.attachment;
                final String partName = (String) this.payload;
                final Date date1 = (Date) this.date;
                final String quote = (String) this.extra;
                final CustomerNetworkManager manager = (CustomerNetworkManager) object;
                final CustomerFrontEndController client = (CustomerFrontEndController) manager.getHttpClient();
                final AuthInfo auth = new AuthInfo(this.chatId, this.quoteId);
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("company_code", this.companyCode);
                    json.put("date", IsoDateConverter.formatLocal(date1, true));
                    json.put("quoteid", quote);
                } catch (JSONException e) {
                    AppLog.errorTagged("JSON", "Failed to prepare new JSON object.");
                    json = null;
                }
                final Blocks.Completion completion = this.completion;
                // The checks run in order: a JSON failure first, then a missing file. Either error
                // goes straight to completion, and nothing is posted.
                if (json == null) {
                    completion.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare attachment JSON object.", null), true);
                } else if (!file.exists()) {
                    completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing attachment.", null), true);
                } else {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    MediaType mediaType = MediaType.parse("multipart/form-data");
                    // The file part takes its name from payload (the picked file's name, not its temporary
                    // copy's) and is typed multipart/form-data.
                    builder.addFormDataPart(partName, partName, RequestBody.create(mediaType, file));
                    builder.addFormDataPart("msg", json.toString());
                    // Posted to "chatfile" with AuthInfo headers from chatId and quoteId; the
                    // reply goes through SpeechResponseBlock 26 and 27, both built around
                    // completion.
                    client.post("chatfile", auth.toHeaders(), builder.build(), new Blocks.Completion<>(new SpeechResponseBlock(26, completion), new SpeechResponseBlock(27, completion)));
                }
            }
        }
    }
}

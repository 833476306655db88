/*
 * Expert-side network manager that points three controllers at one server URI and exposes
 * chat-room, messaging and media operations. Instance methods check input, log, then pass a work
 * block and a failure block to the executor's b. Static helpers take the manager as their last
 * argument and send HTTP calls through its web-service controller, or through the customer
 * front-end controller for image upload. Each helper builds an AuthInfo from a company code and a
 * customer code. onMessage turns typed socket events into executor work and passes unknown types
 * to NetworkManager.
 */
package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.ApiProvider;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.dispatch.InvitationCallback;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.dispatch.StringUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.CallbackBlock;
import com.dorvano.client.layout.fragments.expert.ExecutionBlockTask;
import com.dorvano.core.managers.ChatRoomBlock2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.ItemType;
import com.dorvano.data.LostPeerInfo;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.dorvano.network.http.ExpertWebServiceController;
import com.dorvano.network.http.FrontEndController;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.ReceivedData;
import com.dorvano.network.socket.SocketEventType;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpertNetworkManager extends NetworkManager implements ApiProvider {

    /**
     * Front-end controller built on the bare server URI. Of the methods here, only uploadImage
     * uses it.
     */
    private final CustomerFrontEndController httpClient2;
    /**
     * An ExpertWebServiceController on the "wsope" endpoint. Every static helper except
     * uploadImage sends its HTTP request through it.
     */
    private final ExpertWebServiceController socketClient;

    /**
     * Each controller gets its own endpoint from ApiEndpoints.buildUrl: "wsope" here, "feope" in
     * createHttpClient and "feopeio" in createSocket.
     */
    public ExpertNetworkManager(@NonNull final Uri serverUri, @NonNull final ExpertCoreManager owner) {
        super(serverUri, owner);
        this.httpClient2 = new CustomerFrontEndController(serverUri);
        this.socketClient = new ExpertWebServiceController(ApiEndpoints.buildUrl(serverUri, "wsope"));
    }

    @NonNull @Override public final Executor createExecutor() { return new Executor<>(this); }

    @NonNull @Override public final FrontEndController createHttpClient(@NonNull final Uri serverUri) {
        return new ExpertFrontEndController(ApiEndpoints.buildUrl(serverUri, "feope"));
    }

    @NonNull @Override
    public final AbstractSocketController createSocket(@NonNull final Uri serverUri) {
        return new ExpertSocketController(ApiEndpoints.buildUrl(serverUri, "feopeio"));
    }

    /**
     * Casts twice. getSocket() must return an ExpertSocketController and its handler must be an
     * ExpertSocketEmitter, otherwise a ClassCastException follows.
     */
    @NonNull @Override public final ExpertSocketEmitter createSocketHandler() {  return (ExpertSocketEmitter) ((ExpertSocketController) getSocket()).getHandler();  }

    /**
     * Walks from the owner to its current expert to the company; a null at any step returns null,
     * otherwise the company code. The owner is cast to ExpertCoreManager, so any other listener
     * type throws ClassCastException.
     */
    @Nullable @Override public final String getName() {
        @Nullable final ExpertNetworkListener owner = getOwner();
        if (owner == null) return null;
        final Expert expert = ((ExpertCoreManager) owner).getCurrentExpert();
        final Company company = (expert != null ? expert.company : null);
        return (company != null ? company.code : null);
    }

    @NonNull @Override public final String getLogTagPrefix() { return "ExpertNetworkManager"; }

    /**
     * Returns null in every case; the owner lookup has no effect on the result.
     */
    @Nullable @Override public final String getKey() {
        @Nullable final ExpertNetworkListener owner = getOwner();
        return null;
    }

    /**
     * A null or empty companyCode fails at once with MISSING_DATA (flag true), and nothing is
     * queued. Otherwise the code goes into a "roomID = '...'" query that is logged. SendBlock
     * receives both the query and the raw code, with SpeechResponseBlock mode 1 as the executor's
     * second block.
     */
    public final void enterChatRoom(@NonNull final Blocks.Completion completion, @Nullable final String companyCode) {
        if (TextUtils.isEmpty(companyCode)) {
            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room identifier.", null), true);
            return;
        }

        final String query = StringUtils.concat("roomID = '", companyCode, "'");
        final LogTagSupplier logTag = getLogTag();
        AppLog.infoTagged(logTag, "Entering in chat room. [" + query + "]");
        getExecutor().b(new SendBlock(companyCode, logTag, query, completion), new SpeechResponseBlock(1, completion));
    }

    /**
     * Mirrors enterChatRoom but takes a SimpleCompletion, so the validation error goes through d
     * instead of b. The work is ChatActionBlock mode 2, which sends the raw code as the
     * EXPERT_CHAT_ROOM_EXIT operand. The query only reaches the "Exited from chat room." log.
     */
    public final void exitChatRoom(@Nullable final String companyCode, @NonNull final Blocks.SimpleCompletion completion) {
        if (TextUtils.isEmpty(companyCode)) {
            completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room identifier.", null), true);
            return;
        }

        final String query = StringUtils.concat("roomID = '", companyCode, "'");
        final LogTagSupplier logTag = getLogTag();
        AppLog.infoTagged(logTag, "Exiting from chat room. [" + query + "]");
        getExecutor().b(new ChatActionBlock(companyCode, logTag, query, completion, 2), new SimpleCompletionHandler(completion, 1));
    }

    /**
     * Passes every argument unchanged to MessagesFetchBlock mode 1 and does no validation here.
     */
    public final void sendTextMessage(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, final boolean isSms, @NonNull final Blocks.Completion completion) {
        getExecutor().b(new MessagesFetchBlock(companyCode, customerCode, channelIdentifier, assistanceIdentifier, isSms, completion, 1), new SpeechResponseBlock(1, completion));
    }

    /**
     * Each handled event type decodes the payload into its own class with getPayloadAs. It
     * schedules a block, with no failure block, only when the result is non-null, so a payload
     * that fails to decode is dropped without notice. Types not listed fall through to
     * NetworkManager.onMessage.
     */
    @Override
    public final void onMessage(@NonNull final SocketManager2 socket, @NonNull final SocketEventType type, @NonNull final ReceivedData payload) {
        if (type == SocketEventType.ASSISTANCE_STOPPED) {
            final LostPeerInfo peerInfo = payload.getPayloadAs(LostPeerInfo.class);
            if (peerInfo != null) getExecutor().b(new DispatchBlock(peerInfo), null);
        } else if (type == SocketEventType.CHAT_MESSAGE_ID_RECEIVED) {
            final String message_id = payload.getPayloadAs(String.class);
            // The StringBlock mode tells the events apart: 9 for a received message id, 7 for an
            // updated one, 8 for a changed channel.
            if (message_id != null) getExecutor().b(new StringBlock(message_id, 9), null);
        } else if (type == SocketEventType.CHAT_MESSAGE_ID_UPDATED) {
            final String message_id2 = payload.getPayloadAs(String.class);
            if (message_id2 != null) getExecutor().b(new StringBlock(message_id2, 7), null);
        } else if (type == SocketEventType.CHAT_CHANNEL_CHANGED) {
            final ChatChannelInvitedOrKickedOrUpdatedData data = payload.getPayloadAs(ChatChannelInvitedOrKickedOrUpdatedData.class);
            // Both the data and its channel id must be present; a null in either drops the event.
            final String channelId = (data != null ? data.getChannelId() : null);
            if (channelId != null) getExecutor().b(new StringBlock(channelId, 8), null);
        } else if (type == SocketEventType.CHAT_MESSAGE_RECEIVED) {
            // The channel id comes from the envelope's getMsgId, not from the payload. The
            // executor itself is passed into the block.
            final String channelId2 = payload.getMsgId();
            final ChatMessage message2 = payload.getPayloadAs(ChatMessage.class);
            if (message2 != null) { final Executor executor = getExecutor(); executor.b(new com.google.firebase.messaging.o_2(5, message2, channelId2, executor), null); }
        } else if (type == SocketEventType.CHAT_ROOM_CUSTOMER_UPDATED) {
            final ChatRoomCustomerUpdate customerUpdate = payload.getPayloadAs(ChatRoomCustomerUpdate.class);
            if (customerUpdate != null) getExecutor().b(new ExecutionBlockTask(customerUpdate, 1), null);
        } else if (type == SocketEventType.PROFILE_UPDATED) {
            final ProfileInfo profileInfo = payload.getPayloadAs(ProfileInfo.class);
            // PROFILE_UPDATED and QUEUE_UPDATED share BarcodeScannerCallback, told apart by modes
            // 3 and 2. The queue payload is decoded as an array.
            if (profileInfo != null) getExecutor().b(new BarcodeScannerCallback(3, profileInfo), null);
        } else if (type == SocketEventType.QUEUE_UPDATED) {
            final QueuedCustomer[] customers = payload.getPayloadAs(QueuedCustomer[].class);
            if (customers != null) getExecutor().b(new BarcodeScannerCallback(2, customers), null);
        } else {
            super.onMessage(socket, type, payload);
        }
    }

    /**
     * Branches on the item type. IMAGE needs a non-empty customer code from the sender info and a
     * bitmap, TEXT needs that code and non-empty text, and any other type fails with WRONG_TYPE.
     * Every missing-data failure passes true and queues nothing.
     */
    public final void sendChatRoomMessage(@NonNull final String customerCode, @NonNull final String channelId, @NonNull final AgreementData message, @NonNull final Blocks.Completion completion) {
        final ItemType itemType = message.getItemType();
        if (itemType == ItemType.IMAGE) {
            if (message.getItemType() != ItemType.IMAGE) {
                completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                return;
            }

            // message.getSenderInfo() must not return null here, or this line throws.
            final String customerCode2 = message.getSenderInfo().second;
            if (TextUtils.isEmpty(customerCode2)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
                return;
            }

            final Bitmap image = message.getBitmap();
            if (image == null) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), true);
                return;
            }

            final Date timestamp = message.getDate();
            final LogTagSupplier logTag = getLogTag();
            final String messageId = message.getMessageId();
            final String channelMessageId = message.getSender();
            // The image path forwards the customerCode and channelId parameters to
            // ImageMessageUpload mode 0. They go along with the sender-info code, timestamp,
            // sender and message id.
            getExecutor().b(new ImageMessageUpload(customerCode, channelId, customerCode2, image, timestamp, channelMessageId, logTag, messageId, message, completion, 0), new SpeechResponseBlock(1, completion));
        } else if (itemType == ItemType.TEXT) {

            if (message.getItemType() != ItemType.TEXT) {
                completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                return;
            }

            // Same precondition as the image branch: getSenderInfo() must not return null.
            final String customerCode3 = message.getSenderInfo().second;
            if (TextUtils.isEmpty(customerCode3)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
                return;
            }

            final String text = message.getText();
            if (TextUtils.isEmpty(text)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                return;
            }

            final Date timestamp2 = message.getDate();
            final LogTagSupplier logTag2 = getLogTag();
            final String messageId2 = message.getMessageId();
            final String channelMessageId2 = message.getSender();
            // The text path does not use the customerCode or channelId parameters;
            // MessageSendBlock receives the sender-info code instead.
            getExecutor().b(new MessageSendBlock(customerCode3, text, timestamp2, channelMessageId2, logTag2, messageId2, message, completion), new SpeechResponseBlock(1, completion));
        } else {
            completion.b(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
        }
    }

    public final void deleteMessage(@NonNull final Blocks.Completion completion, @NonNull final String id) {
        // The id is not checked here; ServerHostBlock mode 7 carries the id and the completion.
        getExecutor().b(new ServerHostBlock(id, completion, 7), new SpeechResponseBlock(1, completion));
    }

    /**
     * companyCode may be null here, unlike the other helpers, and goes into AuthInfo as given.
     * Issues a GET to "chats/languages-for-translation" with the AuthInfo headers, using
     * SpeechResponseBlock modes 18 and 19 as the two handlers.
     */
    public final static void getTranslationLanguages(@Nullable final String companyCode, @NonNull final String customerCode, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        httpClient0.get("chats/languages-for-translation",
                authInfo.toHeaders(), new Blocks.Completion<>(new SpeechResponseBlock(18, completion), new SpeechResponseBlock(19, completion)));
    }

    /**
     * Builds {"phoneNumber": phoneNumber} and sends it through sendSms with the channel id,
     * assistance id and isSms flag. If the JSON cannot be built, it logs, reports
     * JSON_CONVERSION_ERROR through completion.d with true, and sends nothing.
     */
    public final static void updatePhoneNumber(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String phoneNumber, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, boolean isSms, @NonNull final Blocks.SimpleCompletion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", phoneNumber);
        } catch (JSONException exception) {
            AppLog.error("JSON", "Failed to prepare new JSON object.");
            jsonObject = null;
        }

        if (jsonObject == null) {
            completion.d(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
            return;
        }

        // CompletionBlock mode 5 and SimpleCompletionHandler mode 1 carry the outcome back onto
        // the SimpleCompletion.
        httpClient0.sendSms(authInfo, jsonObject, channelIdentifier, assistanceIdentifier, isSms, new Blocks.Completion<>(new CompletionBlock(completion, 5), new SimpleCompletionHandler(completion, 1)));
    }

    /**
     * Same flow as updatePhoneNumber, but it sets noSms to true with a blank phoneNumber. It takes
     * a full Completion, so the JSON error goes through b. The outcome is routed to
     * SpeechResponseBlock modes 23 and 1.
     */
    public final static void sendNoSmsRequest(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, boolean isSms, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("noSms", true);
            jsonObject.put("phoneNumber", "");
        } catch (JSONException exception) {
            AppLog.error("JSON", "Failed to prepare new JSON object.");
            jsonObject = null;
        }

        if (jsonObject == null) {
            completion.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
            return;
        }

        httpClient0.sendSms(authInfo, jsonObject, channelIdentifier, assistanceIdentifier, isSms, new Blocks.Completion<>(new SpeechResponseBlock(23, completion), new SpeechResponseBlock(1, completion)));
    }

    /**
     * The path is "messages/", messageIdentifier, "/", assistanceIdentifier, "?around=", then
     * "true" or "false"; with around false it ends in ?around=false. channelIdentifier and
     * companyCode are not in the path but go to ChatRoomBlock2 with the response.
     */
    public final static void getMessagesAround(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String messageIdentifier, @NonNull final String assistanceIdentifier, final boolean around, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        final String aroundValue = (around ? "true" : "false");
        httpClient0.get(new StringBuilder(StringUtils.concat("messages/", messageIdentifier, "/", assistanceIdentifier, "?around=")).append(aroundValue).toString(),
                authInfo.toHeaders(), new Blocks.Completion<>(new ChatRoomBlock2(completion, channelIdentifier, companyCode), new SpeechResponseBlock(14, completion)));
    }

    /**
     * Requests "messages/" plus assistanceIdentifier. It uses the same ChatRoomBlock2 and
     * SpeechResponseBlock mode 14 handlers as getMessagesAround.
     */
    public final static void getMessage(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        httpClient0.get(StringUtils.concat("messages/", assistanceIdentifier),
                authInfo.toHeaders(), new Blocks.Completion<>(new ChatRoomBlock2(completion, channelIdentifier, companyCode), new SpeechResponseBlock(14, completion)));
    }

    /**
     * The thumbnail flag picks the last path segment, "thumbnail" or "original", after the channel
     * and assistance ids. The same flag also goes to CallbackBlock mode 3 with the response.
     */
    public final static void getAttachment(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, final boolean thumbnail, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        final String type = (thumbnail ? "thumbnail" : "original");
        Locale locale = Locale.US;
        httpClient0.get(new StringBuilder(StringUtils.concat("attachment/", channelIdentifier, "/", assistanceIdentifier, "/")).append(type).toString(),
                authInfo.toHeaders(), new Blocks.Completion<>(new CallbackBlock(completion, thumbnail, 3), new SpeechResponseBlock(20, completion)));
    }

    /**
     * Unlike the get-based helpers, getWithAuth takes the AuthInfo itself, and the caller's
     * completion is passed with no wrapping block. getPhoto differs only in its "messages/photo/"
     * prefix.
     */
    public final static void getChannelPhoto(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        httpClient0.getWithAuth(authInfo, StringUtils.concat("messages/channelphoto/", channelIdentifier, "/", assistanceIdentifier), completion);
    }

    public final static void getPhoto(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelIdentifier, @NonNull final String assistanceIdentifier, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        httpClient0.getWithAuth(authInfo, StringUtils.concat("messages/photo/", channelIdentifier, "/", assistanceIdentifier), completion);
    }

    /**
     * Sends a GET to "messages/status", with SpeechResponseBlock modes 21 and 22 as handlers.
     */
    public final static void getMessageStatus(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        httpClient0.get("messages/status",
                authInfo.toHeaders(), new Blocks.Completion<>(new SpeechResponseBlock(21, completion), new SpeechResponseBlock(22, completion)));
    }

    /**
     * The only helper that uses httpClient2 instead of socketClient; sendQuoteImage receives the
     * channel id, bitmap, timestamp and channelMessageId. The outcome goes either to
     * ImageMessageSentBlock mode 1, which also gets the message and its ids, or to SendBlock mode
     * 5.
     */
    public final static void uploadImage(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final String channelId, @NonNull final Bitmap image, @NonNull final Date timestamp, @NonNull final String channelMessageId, @NonNull final LogTagSupplier logTag, @NonNull final String messageId, @NonNull final ChatRoomMessage message, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        httpClient.httpClient2.sendQuoteImage(new AuthInfo(companyCode, customerCode), channelId, image, timestamp, channelMessageId, new Blocks.Completion<>(new ImageMessageSentBlock(logTag, channelId, messageId, message, timestamp, channelMessageId, completion, 1), new SendBlock(logTag, channelId, messageId, completion, 5)));
    }

    /**
     * Issues a GET to "messages". InvitationCallback mode 28 gets the AuthInfo and a WeakReference
     * to the controller, so the pending callback does not itself keep the controller reachable.
     */
    public final static void postMessage(@NonNull final String companyCode, @NonNull final String customerCode, @NonNull final Blocks.Completion completion, @NonNull final ExpertNetworkManager httpClient) {
        final ExpertWebServiceController httpClient0 = httpClient.socketClient;
        final AuthInfo authInfo = new AuthInfo(companyCode, customerCode);
        httpClient0.getClass();
        final WeakReference<ExpertWebServiceController> weak = new WeakReference<>(httpClient0);
        httpClient0.get("messages", authInfo.toHeaders(), new Blocks.Completion<>(new InvitationCallback(28, completion, weak, authInfo), new SpeechResponseBlock(16, completion)));
    }
}

/*
 * Executor block that uploads a chat image for an expert. Mode 0 sends the photo through the
 * manager's ExpertFrontEndController, using AuthInfo built from the customer code and identifier.
 * The JSON body holds the date formatted by IsoDateConverter.formatLocal, the sticky code and the
 * quote id. The reply goes to an ImageMessageSendCallback, or to a SendBlock when the send fails.
 * Any other mode passes every field unchanged, with the owner, to the static
 * ExpertNetworkManager.uploadImage.
 */
package app.auth;

import android.graphics.Bitmap;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.IsoDateConverter;
import errors.ErrorCode;
import errors.ErrorFactory;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.ExpertFrontEndController;
import com.dorvano.network.http.FrontEndController;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageMessageUpload implements Executor.ExecutorBlock {
    public final String customerCode;
    public final String identifier;
    public final String stickyCode;
    public final Bitmap image;
    public final Date sentAt;
    public final String quoteId;
    public final LogTagSupplier logTag;
    public final String roomToken;
    public final ChatRoomMessage room;
    public final Blocks.Completion completion;
    /**
     * 0 selects the direct HTTP send; every other value delegates to
     * ExpertNetworkManager.uploadImage.
     */
    public final int mode;

    public ImageMessageUpload(String customerCode, String identifier, String stickyCode, Bitmap image, Date sentAt, String quoteId, LogTagSupplier logTag, String roomToken, ChatRoomMessage room, Blocks.Completion completion, int mode) {
        this.mode = mode;
        this.customerCode = customerCode;
        this.identifier = identifier;
        this.stickyCode = stickyCode;
        this.image = image;
        this.sentAt = sentAt;
        this.quoteId = quoteId;
        this.logTag = logTag;
        this.roomToken = roomToken;
        this.room = room;
        this.completion = completion;
    }

    @Override  // com.syvonia.jfkit.utilities.Executor$ExecutorBlock
    public final void a_4(Object owner) {
        switch(this.mode) {
            case 0: {
                ExpertNetworkManager networkManager = (ExpertNetworkManager)owner;
                // In mode 0 the room must be an AgreementData; the other mode passes it on without
                // this cast.
                AgreementData agreementData = (AgreementData)this.room;
                // The manager's HTTP client must be an ExpertFrontEndController, or this cast
                // throws ClassCastException.
                FrontEndController httpClient = (ExpertFrontEndController)networkManager.getHttpClient();
                AuthInfo authInfo = new AuthInfo(this.customerCode, this.identifier);
                ImageMessageSendCallback imageMessageSendCallback = new ImageMessageSendCallback(this.logTag, this.stickyCode, this.roomToken, agreementData, this.sentAt, this.quoteId, this.completion);
                SendBlock sendBlock = new SendBlock(this.logTag, this.stickyCode, this.roomToken, this.completion, 7);
                // The SendBlock receives failures from the HTTP call and also the JSON error
                // raised below.
                Blocks.Completion sendCompletion = new Blocks.Completion<>(imageMessageSendCallback, sendBlock);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("date", IsoDateConverter.formatLocal(this.sentAt, true));
                    jsonObject.put("sticky_code", this.stickyCode);
                    jsonObject.put("quoteid", this.quoteId);
                }
                catch(JSONException e) {
                    AppLog.error("JSON", "Failed to prepare new JSON object.");
                    jsonObject = null;
                }
                if(jsonObject == null) {
                    // Reported through sendCompletion rather than the caller's completion, so the
                    // SendBlock handles it as it would a failed upload, and no HTTP request is
                    // made.
                    sendCompletion.b(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to convert image message to JSON object.", null), true);
                    return;
                }
                httpClient.sendChatPhoto(authInfo, jsonObject, this.image, sendCompletion);
                return;
            }
            default: {
                ExpertNetworkManager.uploadImage(this.customerCode, this.identifier, this.stickyCode, this.image, this.sentAt, this.quoteId, this.logTag, this.roomToken, this.room, this.completion, (ExpertNetworkManager)owner);
            }
        }
    }
}

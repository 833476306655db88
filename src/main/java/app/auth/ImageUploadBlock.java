/*
 * Uploads a chat image for a customer network manager. It loads the image saved under the old
 * identifier in the chat image store and sends it as a quote image with the sender text and date.
 * If nothing loads, the caller's completion gets a MISSING_DATA error. Otherwise the completion is
 * wrapped with an ImageMessageSentBlock of kind 0 as success and a SendBlock of kind 4 as failure.
 */
package app.auth;

import android.graphics.Bitmap;

import app.callbacks.LogTagSupplier;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.persistence.ImageStore;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Date;

public final class ImageUploadBlock implements Executor.ExecutorBlock {
    public final String oldIdentifier;
    public final Blocks.Completion completion;
    public final String token;
    public final String user;
    public final String companyCode;
    public final Date date;
    public final String text;
    public final LogTagSupplier logTagSupplier;
    public final ChatRoomMessage message;

    public ImageUploadBlock(String str, Blocks.Completion completion, String str2, String str3, String str4, Date date, String str5, LogTagSupplier logTagSupplier, ChatRoomMessage chatRoomMessage) {
        this.oldIdentifier = str;
        this.completion = completion;
        this.token = str2;
        this.user = str3;
        this.companyCode = str4;
        this.date = date;
        this.text = str5;
        this.logTagSupplier = logTagSupplier;
        this.message = chatRoomMessage;
    }

    @Override
    public final void a_4(Object obj) {
        CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager) obj;
        // The owner is only checked for null. Without an owner the image is not loaded, so the
        // missing-image error follows.
        ChatRoomState chatRoomState = (ChatRoomState) customerNetworkManager.getOwner();
        String str = this.oldIdentifier;
        Bitmap bitmapLoadImage = chatRoomState != null ? ImageStore.loadImage(BaseApplication.getAppContext(), str, "chat") : null;
        Blocks.Completion completion = this.completion;
        if (bitmapLoadImage == null) {
            // The error reaches the completion's b with false, and no network call is made.
            completion.b(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing image.", null), false);
            return;
        }
        com.dorvano.network.http.CustomerFrontEndController customerFrontEndController = (com.dorvano.network.http.CustomerFrontEndController) customerNetworkManager.getHttpClient();
        // Token and user become the request's auth info.
        AuthInfo authInfo = new AuthInfo(this.token, this.user);
        LogTagSupplier logTagSupplier = this.logTagSupplier;
        String str2 = this.companyCode;
        ChatRoomMessage chatRoomMessage = this.message;
        Date date = this.date;
        String str3 = this.text;
        // The old identifier goes to both callbacks so the log can pair it with the new server id.
        customerFrontEndController.sendQuoteImage(authInfo, str2, bitmapLoadImage, date, str3, new Blocks.Completion(new ImageMessageSentBlock(logTagSupplier, str2, str, chatRoomMessage, date, str3, completion, 0), new SendBlock(logTagSupplier, str2, str, completion, 4)));
    }
}

/*
 * Runs one of several small chat tasks, picked by kind, when b() is called. Payload and extra
 * carry that kind's inputs and must have the types the matching case casts them to, or a
 * ClassCastException follows. The tasks cover sending typed text, preparing and sending pictures,
 * deleting a temporary image, joining a channel, clearing a finished picture load, posting a
 * ChatMessagesRunnable and sharing a URI. ChatInputWatcher creates kind 0 and
 * ExpertChatPictureFragment creates kind 6.
 */
package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import api.ApiProvider;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.ExpertNetworkManager;

import java.io.File;
import java.util.Locale;

// Chat picture/message operation lambda wrapper
public final class ChatBlock implements Blocks.Block {
    /**
     * Selects the case in b(); any value other than 0 to 7, negative ones included, takes the
     * default branch.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;

    public ChatBlock(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void b() {
        switch(this.kind) {
            case 0: {
                final ChatInputWatcher callback = (ChatInputWatcher) this.payload;
                final String text = (String) this.extra;
                ExpertChatChannelFragment.getMessageField(callback.fragment).getText().toString().replace("\n", "");
                // The field is emptied before sending, so the text passed on is the one captured
                // when the watcher fired, not what the field holds now.
                ExpertChatChannelFragment.getMessageField(callback.fragment).setText("");
                callback.fragment.sendText(text);
                break;
            }
            case 1: {
                final Bitmap[] pictureWrapped = (Bitmap[]) this.payload;
                final LogTagSupplier tagProvider = (LogTagSupplier) this.extra;

                try {
                    // The bitmap sits in a one-element array so that a replacement is seen by
                    // later steps reading the same array.
                    final Bitmap newPicture = Images.a(pictureWrapped[0], new Geometry.Size(2000.0f, 2000.0f), false);
                    final Bitmap oldPicture = pictureWrapped[0];
                    // When a different bitmap comes back, the old one is recycled at once to free
                    // its memory. When the same object comes back it is left untouched, because
                    // recycling it would break the picture still in use.
                    if (newPicture != oldPicture) {
                        oldPicture.recycle();
                        pictureWrapped[0] = newPicture;
                    }
                } catch (OutOfMemoryError error) {
                    // On OutOfMemoryError the original bitmap stays in the array, so later steps
                    // still get a picture.
                    AppLog.errorTagged(tagProvider, "Failed to resize picture.");
                }
                break;
            }
            case 2: {
                final ExpertChatChannelFragment fragment2 = (ExpertChatChannelFragment) this.payload;
                final Bitmap picture = (Bitmap) this.extra;
                AppLog.infoTagged(fragment2, "Calling garbage collector.");
                // System.gc only requests a collection; sendPicture runs whether or not one
                // happens.
                System.gc();
                fragment2.sendPicture(picture);
                break;
            }
            case 3: {
                final File file = (File) this.payload;
                final LogTagSupplier tagProvider2 = (LogTagSupplier) this.extra;
                if (!file.delete()) {
                    AppLog.warnTagged(tagProvider2, "Failed to delete temporary image.");
                }
                break;
            }
            case 4: {
                final ExpertChatChannelFragment picture2 = (ExpertChatChannelFragment) this.payload;
                final Bitmap[] pictureWrapper = (Bitmap[]) this.extra;
                final Bitmap bitmap = pictureWrapper[0];
                // A load that produced no bitmap leaves null in the array, and then nothing is
                // sent.
                if (bitmap != null) {
                    picture2.sendPicture(bitmap);
                    break;
                }
                break;
            }
            case 5: {
                final ChannelJoinFragment fragment = (ChannelJoinFragment) this.payload;
                final ChatChannel channel = (ChatChannel) this.extra;
                final ApiProvider protocol = (ApiProvider) ExpertCoreManager.getInstance().getClient();
                final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new CaseBlock(6, fragment), new ChannelSearchCallback(fragment, 2));
                final String channelId = channel.getChannelId();
                // TextUtils.isEmpty also covers a null ID; the completion then gets a MISSING_DATA
                // error and no join request is made.
                if (TextUtils.isEmpty(channelId)) {
                    completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                    return;
                }
                final LogTagSupplier logTag = ((ExpertNetworkManager) protocol).getLogTag();
                final Locale us = Locale.US;
                // After logging, the ID goes to the protocol's executor, with the same completion
                // given to both the operation block and its handler.
                AppLog.infoTagged(logTag, "Joining chat channel. [channelID = '" + channelId + "']");
                ((ExpertNetworkManager) protocol).getExecutor().b(new ChannelOperationBlock(channelId, logTag, completion, 12), new SimpleCompletionHandler(completion, 1));
                break;
            }
            case 6: {
                final Operation[] loadOperation = (Operation[]) this.payload;
                final Hook loadPictureHook = (Hook) this.extra;

                // Clears the array slot and passes null to the hook's b, the two places where
                // ExpertChatPictureFragment stored its asynchronous load operation.
                loadOperation[0] = null;
                loadPictureHook.b(null);
                break;
            }
            case 7: {
                final ChatRoomsFragment activityRunnable = (ChatRoomsFragment) this.payload;
                final ExpertActivity activity = (ExpertActivity) this.extra;
                activityRunnable.runOnUiThread(new ChatMessagesRunnable(activityRunnable, activity));
                break;
            }
            // Every kind above 7 is treated as a URI for ExpertCustomerInvitationFragment.
            default:
                ((ExpertCustomerInvitationFragment) this.payload).shareText((Uri) this.extra);
        }
    }
}

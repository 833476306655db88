/*
 * Runs one step of a chat picture chain, picked by kind, with up to six untyped arguments whose
 * meaning depends on that kind. The store lookup (the default branch) and the download (kind 2)
 * share slots: the lookup fills the same one-element picture array the download fills, and it
 * calls d() on the download operation in its slot once it finds the picture. The download signals
 * its end only by completing the asynchronous operation returned by its hook, so later steps in
 * the chain wait for it. Kinds 0 and 3 store a new outgoing picture under its message id before it
 * is shown or uploaded.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.ImageMessageUpload;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.expert.adapters.ChatAdapter;
import com.dorvano.core.managers.ChatActionBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.persistence.ImageStore;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;


/**
 * Steps of the chat picture chains. Kinds 1 and 8 load a picture from the local store and cancel
 * the download when it is there; the six-argument form is the download, which stores what it gets;
 * kind 0 sends a channel picture and kind 3 a chat room picture from an expert.
 */
public final class ChainBlock implements Blocks.Block {

    /**
     * Chooses the branch in b(); kind 2 is the download, kinds 0 and 3 send, and any other value
     * runs the store lookup.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Each kind reads first through sixth in its own order and casts them, so a wrong type for a
     * kind fails with a ClassCastException inside b().
     */
    public ChainBlock(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /** The download step: hook, download slot, message, log tag, picture slot, context. */
    public ChainBlock(Hook hook, Operation[] operations, Object message, LogTagSupplier logTag, Bitmap[] picture, Context context) {
        // Passes the six arguments through in the same order, so first is the hook, second the
        // download slot, third the message and so on, as case 2 reads them.
        this(hook, operations, message, logTag, picture, context, 2);
    }

    /**
     * Any message that is not a ChatMessage is cast to ChatRoomMessage, so only these two types
     * are accepted here, in domainOf and in roomIdOf.
     */
    private static String messageIdOf(Object message) {
        return message instanceof ChatMessage ? ((ChatMessage) message).getMessageId() : ((ChatRoomMessage) message).getMessageId();
    }

    /** Channel pictures are stored under "chatO2O", chat room pictures under "chat". */
    private static String domainOf(Object message) {
        return message instanceof ChatMessage ? "chatO2O" : "chat";
    }

    /**
     * For example, a ChatRoomMessage whose sender pair is (company, customer) yields the customer
     * code, and one with no sender info yields null, which the download then treats as missing
     * data.
     */
    private static String roomIdOf(Object message) {
        if (message instanceof ChatMessage) {
            return ((ChatMessage) message).getRoomId();
        }
        // The room of a chat room message is its customer code, the second of the pair.
        ChatRoomMessage roomMessage = (ChatRoomMessage) message;
        return roomMessage.getSenderInfo() != null ? roomMessage.getSenderInfo().second : null;
    }

    @Override
    public void b() {
        switch (this.kind) {
            case 0: {
                final ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) this.first;
                final Bitmap picture = (Bitmap) this.second;
                final ChatMessage message = (ChatMessage) this.fourth;
                final Hook thumbnail = (Hook) this.fifth;
                final Context context = fragment.getContext();
                if (context == null) {
                    return;
                }
                ImageStore.saveImage(context, picture, (String) this.third, "chatO2O");
                message.setImage(new Image(() -> picture, () -> (Bitmap) thumbnail.a()));
                // Shown at once as unsent, as a text message is, and stored; the channels syncer sends it.
                fragment.runOnUiThread(new ChannelTask((ChatAdapter) this.sixth, message, 1));
                return;
            }
            // The download: on every path it ends through finish, whether the slot's operation
            // makes l() true, data is missing, the request fails or a picture arrives.
            case 2: {
                final Hook hook = (Hook) this.first;
                final Operation[] operations = (Operation[]) this.second;
                final LogTagSupplier logTag = (LogTagSupplier) this.fourth;
                final Bitmap[] picture = (Bitmap[]) this.fifth;
                final Context context = (Context) this.sixth;
                // Every path finishes the operation through the hook, or the steps after it never run.
                final Blocks.Block finish = () -> AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
                final Operation operation = operations[0];
                if (operation != null && operation.l()) {
                    finish.b();
                    return;
                }
                // Both ids must be non-empty before a request is made; an empty one is logged and
                // the chain goes on without a picture.
                final String messageId = messageIdOf(this.third);
                final String roomId = roomIdOf(this.third);
                final Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();
                // The customer's screen gets its picture through the customer's own side, as the image editor's download does.
                final boolean ofCustomer = context instanceof CustomerActivity;
                final Customer2 customer = CustomerCoreManager.getInstance().getCustomerData();
                if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(roomId) || (ofCustomer ? customer == null || TextUtils.isEmpty(customer.webToken)
                        : expert == null || TextUtils.isEmpty(expert.webToken))) {
                    AppLog.errorTagged(logTag, "Failed to download chat picture: missing data.");
                    finish.b();
                    return;
                }
                // A returned null picture is left null in the slot and is not stored; either way
                // finish runs after the slot is written, so later steps read the final value.
                final Blocks.Completion<Image> completion = new Blocks.Completion<>(image -> {
                    picture[0] = image.a();
                    if (picture[0] != null) {
                        ImageStore.saveImage(context, picture[0], messageId, domainOf(this.third));
                    }
                    finish.b();
                }, error -> {
                    AppLog.errorTagged(logTag, "Failed to download chat picture.");
                    finish.b();
                });
                if (ofCustomer) {
                    // chatphoto/download under the room's company code, the first of the sender pair.
                    ((CustomerNetworkManager) CustomerCoreManager.getInstance().getClient()).getExecutor().b(new ChatActionBlock(customer.code,
                            customer.webToken, ((ChatRoomMessage) this.third).getSenderInfo().first, messageId, completion, 2), error -> completion.b(error, false));
                    return;
                }
                // The expert side asks for the attachment by room and message id with the expert's
                // own id and token; an executor failure goes to the same completion, so finish
                // still runs.
                final ExpertNetworkManager manager = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
                manager.getExecutor().b(owner -> ExpertNetworkManager.getAttachment(expert.id, expert.webToken, roomId, messageId, false,
                        completion, (ExpertNetworkManager) owner), error -> completion.b(error, false));
                return;
            }
            // Sends a picture typed by the expert in a chat room; the message stays in the room's
            // temporary list until one of the two callbacks of the completion handles the result.
            case 3: {
                final ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) this.first;
                final Bitmap image = (Bitmap) this.second;
                final String messageId = (String) this.third;
                final AgreementData message = (AgreementData) this.fourth;
                final Context context = fragment.getContext();
                // Without a context nothing is shown, stored or sent.
                if (context == null) {
                    return;
                }
                // Added before the upload starts, so the row is shown as pending at once and
                // onMessageSelected ignores taps on it until it is removed.
                fragment.addTemporaryMessage(message);
                // Stored under the same message id that the download step later reads, so the
                // sender's copy can be found locally without a request.
                ImageStore.saveImage(context, image, messageId, "chat");
                final Blocks.Completion completion = new Blocks.Completion<>(
                        new ChannelCompletionCallback(fragment, message, 2), new ChannelCompletionCallback(fragment, message, 3));
                final ExpertNetworkManager manager = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
                manager.getExecutor().b(new ImageMessageUpload((String) this.fifth, (String) this.sixth,
                        message.getSenderInfo().second, image, message.getDate(), message.getSender(), fragment.getLogTag(),
                        messageId, message, completion, 0), error -> completion.b(error, false));
                return;
            }
            // The store lookup: it never completes the hook, and on a miss it leaves the download
            // slot alone so the download runs next.
            default: {
                final Operation[] operations = (Operation[]) this.first;
                final Bitmap[] picture = (Bitmap[]) this.second;
                final Context context = (Context) this.third;
                final LogTagSupplier logTag = (LogTagSupplier) this.fifth;
                final Operation[] downloads = (Operation[]) this.sixth;
                // When the slot's operation makes l() true, nothing is loaded and the picture slot
                // is left as it was.
                if (operations[0] != null && operations[0].l()) {
                    return;
                }
                picture[0] = ImageStore.loadImage(context, messageIdOf(this.fourth), domainOf(this.fourth));
                // A missing picture leaves the download step to run.
                if (picture[0] == null) {
                    AppLog.errorTagged(logTag, "Failed to load chat picture from store.");
                    return;
                }
                // Only a picture found in the store reaches here; d() is then called on the
                // pending download operation, and the picture in the slot stands for the
                // download's result.
                if (downloads[0] != null) {
                    downloads[0].d();
                }
            }
        }
    }
}
